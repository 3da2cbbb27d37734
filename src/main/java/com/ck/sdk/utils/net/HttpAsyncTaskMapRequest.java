/*
 * Same lifecycle as HttpAsyncTask, but the request is a form POST built from a string map.
 * onPreExecute may show a dialog, doInBackground turns the map into OkHttp form fields and posts
 * them, and onPostExecute and onCancelled clear the dialog. Only the first map passed to execute
 * is used. The response is cast unchecked to T, so T must be JSONObject or a supertype.
 */
package com.ck.sdk.utils.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ck.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * 以表单 POST 参数 map：地址取 "url" 项，其余各项作为表单字段；结果为响应 JSONObject，
 * 网络或解析失败时 onPostExecute 收到 null。
 * 子类覆盖 onPostExecute 时应调用 super（关闭进度框）；任务取消时在 onCancelled 关闭进度框。
 */
public class HttpAsyncTaskMapRequest<T> extends AsyncTask<HashMap<String, String>, Void, T> {

    private static final String LOG_TAG = "HttpAsyncTaskMapRequest";
    /**
     * Reserved key: its value is the target address and it is never sent as a form field.
     */
    private static final String KEY_URL = "url";

    protected Context mContext;

    private final boolean mShowProgress;
    private final boolean mCancelable;
    private ProgressDialog mHttpProgressDialog;

    public HttpAsyncTaskMapRequest(Context context) {
        this(context, false, false);
    }

    /**
     * @param showProgress 请求期间显示进度框
     * @param cancelable   进度框可否取消
     */
    public HttpAsyncTaskMapRequest(Context context, boolean showProgress, boolean cancelable) {
        this.mContext = context;
        this.mShowProgress = showProgress;
        this.mCancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgress) {
            mHttpProgressDialog = HttpPostUtil.showProgress(mContext, mCancelable);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T doInBackground(HashMap<String, String>... params) {
        // Cancelled-before-start or a missing map yields null, the same as a failed request.
        if (isCancelled() || params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        HashMap<String, String> map = params[0];
        try {
            String url = map.get(KEY_URL);
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The url entry is skipped, as are entries with a null key or value, because the
                // form builder needs non-null names and values. For example, {url=u, a=1, b=null}
                // sends only a=1.
                if (!KEY_URL.equals(entry.getKey()) && entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            // Logs the full map, url entry included.
            LogUtil.iT(LOG_TAG, "request " + url + " " + map);
            String body = HttpPostUtil.post(url, form.build());
            if (body == null) {
                return null;
            }
            // Non-JSON bodies throw here and end up as null through the catch below.
            return (T) new JSONObject(body);
        } catch (Exception e) {
            LogUtil.iT(LOG_TAG, "request failed: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        HttpPostUtil.dismissProgress(mHttpProgressDialog);
        mHttpProgressDialog = null;
    }

    @Override
    protected void onCancelled(T result) {
        // AsyncTask calls this instead of onPostExecute after cancel, so the dialog is closed on
        // both paths.
        HttpPostUtil.dismissProgress(mHttpProgressDialog);
        mHttpProgressDialog = null;
    }
}
