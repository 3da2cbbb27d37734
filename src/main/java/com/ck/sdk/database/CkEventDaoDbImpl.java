/*
 * SQLite-backed queue of analytics events. addCkEvent inserts a row and writes the new id into the
 * bean, getCkEvents reads the oldest rows up to a limit, and deleteCkEvents removes rows by those
 * ids in one transaction. One instance is cached per application Context, and the data methods are
 * synchronized on it, so concurrent callers take turns.
 */
package com.ck.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ck.sdk.bean.CkEventBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件的 SQLite 存储：事件先入库，上传成功后删除
 */
public class CkEventDaoDbImpl extends SQLiteOpenHelper {

    private static final String DB_NAME = "ck_event.db";
    /**
     * Raising this runs onUpgrade, which drops the table along with every event still stored.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE = "ck_event";
    private static final String COL_ID = "id";
    private static final String COL_SID = "sid";
    private static final String COL_SID_INDEX = "sid_index";
    private static final String COL_OCCUR_TIME = "occur_time";
    private static final String COL_EVENT_DATA = "event_data";

    private static CkEventDaoDbImpl instance;
    private static Context instanceContext;

    private CkEventDaoDbImpl(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** 每个 Application 一个实例 */
    public static synchronized CkEventDaoDbImpl getInstance(Context context) {
        // The application Context keeps the helper from holding an Activity; the given Context is
        // used when getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // A different application Context replaces the cached instance for later calls.
        if (instance == null || instanceContext != appContext) {
            instance = new CkEventDaoDbImpl(appContext);
            instanceContext = appContext;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reused, so ordering by id follows insert order.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SID + " TEXT, "
                + COL_SID_INDEX + " INTEGER, "
                + COL_OCCUR_TIME + " INTEGER, "
                + COL_EVENT_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** 保存一条事件，并把生成的 id 写回 bean */
    public synchronized void addCkEvent(CkEventBean bean) {
        ContentValues values = new ContentValues();
        values.put(COL_SID, bean.sid);
        values.put(COL_SID_INDEX, bean.sid_index);
        values.put(COL_OCCUR_TIME, bean.occur_time);
        values.put(COL_EVENT_DATA, bean.event_data);
        long rowId = getWritableDatabase().insert(TABLE, null, values);
        // insert returns -1 on failure, which leaves bean.id unchanged, 0 for a new bean.
        if (rowId > 0) {
            bean.id = (int) rowId;
        }
    }

    /** 按入库顺序读取最多 limit 条待上传事件 */
    public synchronized List<CkEventBean> getCkEvents(int limit) {
        List<CkEventBean> list = new ArrayList<CkEventBean>();
        // The limit goes in as text; e.g. 50 returns the 50 lowest ids, fewer if the table holds
        // less, and 0 returns none.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null,
                COL_ID + " ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                CkEventBean bean = new CkEventBean();
                bean.id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID));
                bean.sid = cursor.getString(cursor.getColumnIndexOrThrow(COL_SID));
                bean.sid_index = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SID_INDEX));
                bean.occur_time = cursor.getLong(cursor.getColumnIndexOrThrow(COL_OCCUR_TIME));
                bean.event_data = cursor.getString(cursor.getColumnIndexOrThrow(COL_EVENT_DATA));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 删除已上传的事件，返回删除条数 */
    public synchronized int deleteCkEvents(List<CkEventBean> events) {
        if (events == null || events.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        // The transaction commits all deletes at once; an exception before
        // setTransactionSuccessful rolls back every one.
        db.beginTransaction();
        try {
            for (CkEventBean bean : events) {
                // Ids with no row add 0, so three beans with one row already gone return 2.
                count += db.delete(TABLE, COL_ID + "=?", new String[]{String.valueOf(bean.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }
}
