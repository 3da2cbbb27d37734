/*
 * Generic AsyncTask base for JSON requests. onPreExecute may show a progress dialog,
 * doInBackground posts the serialized bean through HttpPostUtil, and both onPostExecute and
 * onCancelled clear the dialog. Only the first RequestBean passed to execute is sent. The response
 * is cast unchecked to T, so subclasses must use JSONObject or a supertype as T.
 */
package com.ck.sdk.utils.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.LogUtil;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * 把 RequestBean 以 JSON POST 到它的 apiUrl，结果为响应 JSONObject；
 * 网络或解析失败时 onPostExecute 收到 null。
 * 子类覆盖 onPostExecute 时应调用 super（关闭进度框）；任务取消时在 onCancelled 关闭进度框。
 */
public class HttpAsyncTask<T> extends AsyncTask<RequestBean, Void, T> {

    private static final String LOG_TAG = "HttpAsyncTask";

    protected Context mContext;

    /**
     * Fixed at construction; together they decide whether onPreExecute shows a dialog and whether
     * it can be cancelled.
     */
    private final boolean mShowProgress;
    private final boolean mCancelable;
    private ProgressDialog mHttpProgressDialog;

    public HttpAsyncTask(Context context) {
        this(context, false, false);
    }

    /**
     * @param showProgress 请求期间显示进度框
     * @param cancelable   进度框可否取消
     */
    public HttpAsyncTask(Context context, boolean showProgress, boolean cancelable) {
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
    protected T doInBackground(RequestBean... params) {
        // A task cancelled before it starts, or executed with no bean, returns null, so
        // onPostExecute sees the same null as a network failure.
        if (isCancelled() || params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        RequestBean requestBean = params[0];
        try {
            String json = requestBean.toJson();
            LogUtil.iT(LOG_TAG, "request " + requestBean.getApiUrl());
            String body = HttpPostUtil.post(requestBean.getApiUrl(),
                    RequestBody.create(HttpPostUtil.JSON_TYPE, json));
            // A null body from HttpPostUtil also maps to null rather than an empty object.
            if (body == null) {
                return null;
            }
            return (T) new JSONObject(body);
        } catch (Exception e) {
            LogUtil.iT(LOG_TAG, "request failed: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        HttpPostUtil.dismissProgress(mHttpProgressDialog);
        // Clearing the field releases the dialog reference once it has been handled.
        mHttpProgressDialog = null;
    }

    @Override
    protected void onCancelled(T result) {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog must
        // also be closed here.
        HttpPostUtil.dismissProgress(mHttpProgressDialog);
        mHttpProgressDialog = null;
    }
}
