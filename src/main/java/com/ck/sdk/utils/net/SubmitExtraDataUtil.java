/*
 * Queues statistics events and role data for upload on one background thread. Each
 * submitOrSaveData overload hands its fields to CkEventTool and then calls uploadEvents. When an
 * Application context and switch URL exist, uploadEvents schedules uploadSavedEvents, which sends
 * stored events in batches of at most 50 and deletes a batch only after isResultOk accepts the
 * reply. submitExtraData builds its role-data request on the caller's thread and posts it once on
 * the same executor, logging the reply without retrying.
 */
package com.ck.sdk.utils.net;

import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.CkEventBean;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.database.CkEventDaoDbImpl;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * 统计事件和角色数据上报。
 * 事件先由 CkEventTool 生成并存入数据库（CkEventDaoDbImpl），随后在后台线程把库中所有事件
 * 以 {"events":[...]} 上传到 getSdkSwichUrl()+"/ck/app/event/upload"；服务器返回 2xx 且
 * {"resultCode":0} 时才删除这些事件，否则留在库里随下一次上传发送。
 */
public class SubmitExtraDataUtil {

    private static final String TAG = "SubmitExtraDataUtil";

    public static final String EVENT_UPLOAD_PATH = "/ck/app/event/upload";
    public static final String ROLE_DATA_PATH = "/ck/app/roledata";

    /** 每次上传的最大事件数 */
    private static final int UPLOAD_BATCH_SIZE = 50;

    /** 上传串行执行，避免同一事件被并发上传两次 */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ck-event-upload");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** 普通事件 */
    public static void submitOrSaveData(int type) {
        CkEventTool.setEvent(type);
        uploadEvents();
    }

    /**
     * 支付/登录等带渠道和错误信息的事件
     *
     * @param context 未使用，事件使用 SDK 的 Application（调用方都传 null）
     */
    public static void submitOrSaveData(Context context, int type, String paySdk, String errCode,
                                        String errMsg, String payCode) {
        CkEventTool.setOlEvent(type, paySdk, errCode, errMsg, payCode);
        uploadEvents();
    }

    /** 下单成功后的具体支付开始事件（401） */
    public static void submitOrSaveData(int type, Integer payType, String productId) {
        // payType travels in the paySdk slot as text, so 3 becomes "3", and productId goes in the
        // payCode slot; both error fields are null.
        CkEventTool.setOlEvent(type, payType == null ? null : String.valueOf(payType), null, null, productId);
        uploadEvents();
    }

    /**
     * 角色数据上报到 getSdkSwichUrl()+"/ck/app/roledata"
     *
     * @param type 2 进入游戏，1 创建角色，10 完成新手引导，11 角色升级
     */
    public static void submitExtraData(UserExtraData extraData, int type) {
        if (extraData == null) {
            return;
        }
        final RequestBean requestBean = new RequestBean();
        requestBean.setApiUrl(CKSDK.getInstance().getSdkSwichUrl() + ROLE_DATA_PATH);
        requestBean.addParam("type", type);
        requestBean.addParam("roleId", extraData.getRoleID());
        requestBean.addParam("roleName", extraData.getRoleName());
        requestBean.addParam("roleLevel", extraData.getRoleLevel());
        requestBean.addParam("serverId", extraData.getServerID());
        requestBean.addParam("serverName", extraData.getServerName());
        requestBean.addParam("zoneId", extraData.getZoneId());
        // Serialized on the caller's thread, so later changes to extraData do not alter the queued
        // request.
        final String json = requestBean.toJson();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = HttpPostUtil.post(requestBean.getApiUrl(),
                            RequestBody.create(HttpPostUtil.JSON_TYPE, json));
                    LogUtil.iT(TAG, "submitExtraData result: " + body);
                } catch (Exception e) {
                    LogUtil.iT(TAG, "submitExtraData failed: " + e);
                }
            }
        });
    }

    /**
     * 在后台线程上传数据库中保存的全部事件
     */
    public static void uploadEvents() {
        final Context context = CKSDK.getInstance().getApplication();
        final String switchUrl = CKSDK.getInstance().getSdkSwichUrl();
        // Events created before the SDK has its Application and switch URL are only stored. They
        // go out with the next uploadEvents call that passes this check.
        if (context == null || TextUtils.isEmpty(switchUrl)) {
            LogUtil.iT(TAG, "no context or switch url, events stay saved");
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadSavedEvents(context, switchUrl + EVENT_UPLOAD_PATH);
                } catch (Exception e) {
                    LogUtil.iT(TAG, "upload events failed: " + e);
                }
            }
        });
    }

    private static void uploadSavedEvents(Context context, String url) {
        CkEventDaoDbImpl dao = CkEventDaoDbImpl.getInstance(context);
        // Loops while full batches succeed. With 120 stored events it posts 50, then 50, then 20,
        // and stops because 20 < 50. With exactly 100 it posts twice, and the third read returns
        // an empty list.
        while (true) {
            List<CkEventBean> events = dao.getCkEvents(UPLOAD_BATCH_SIZE);
            if (events.isEmpty()) {
                return;
            }
            JSONArray array = new JSONArray();
            for (CkEventBean event : events) {
                try {
                    // Each stored event_data must be a JSON object string; one that fails to parse
                    // is left out of the request array.
                    array.put(new JSONObject(event.event_data));
                } catch (Exception e) {
                    // 无法解析的事件不可能上传，随本批一起删除
                    LogUtil.iT(TAG, "bad event data: " + event);
                }
            }
            String requestJson;
            try {
                requestJson = new JSONObject().put("events", array).toString();
            } catch (JSONException e) {
                return;
            }
            String body = HttpPostUtil.post(url, RequestBody.create(HttpPostUtil.JSON_TYPE, requestJson));
            // Stopping here leaves this batch and all later ones stored; they are read again on
            // the next uploadEvents call.
            if (!isResultOk(body)) {
                LogUtil.iT(TAG, events.size() + " events not uploaded, kept for later");
                return;
            }
            // Passes the very beans that were read, including any left out of the request as
            // unparseable.
            dao.deleteCkEvents(events);
            LogUtil.iT(TAG, events.size() + " events uploaded");
            if (events.size() < UPLOAD_BATCH_SIZE) {
                return;
            }
        }
    }

    /**
     * Accepts only a body whose resultCode is 0. A null body (no reply or a non-2xx status),
     * non-JSON text, or a missing resultCode, which optInt maps to -1, all count as failure.
     */
    private static boolean isResultOk(String body) {
        if (body == null) {
            return false;
        }
        try {
            return new JSONObject(body).optInt("resultCode", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }
}
