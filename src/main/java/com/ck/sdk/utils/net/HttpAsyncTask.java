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
 * 子类覆盖 onPostExecute 时应调用 super（关闭进度框）。
 */
public class HttpAsyncTask<T> extends AsyncTask<RequestBean, Void, T> {

    private static final String LOG_TAG = "HttpAsyncTask";

    protected Context mContext;

    private final boolean mShowProgress;
    private final boolean mLimitRepeat;
    private ProgressDialog mHttpProgressDialog;
    private boolean mTaskStarted;

    public HttpAsyncTask(Context context) {
        this(context, false, false);
    }

    /**
     * @param showProgress 请求期间显示进度框
     * @param limitRepeat  同一任务类的请求未结束时，不再发起新的请求（提示请求太频繁）
     */
    public HttpAsyncTask(Context context, boolean showProgress, boolean limitRepeat) {
        this.mContext = context;
        this.mShowProgress = showProgress;
        this.mLimitRepeat = limitRepeat;
    }

    @Override
    protected void onPreExecute() {
        if (mLimitRepeat) {
            if (!HttpPostUtil.startTask(getClass())) {
                LogUtil.iT(LOG_TAG, getClass().getName() + " already running, request ignored");
                HttpPostUtil.toastTooFrequently(mContext);
                cancel(false);
                return;
            }
            mTaskStarted = true;
        }
        if (mShowProgress) {
            mHttpProgressDialog = HttpPostUtil.showProgress(mContext);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T doInBackground(RequestBean... params) {
        if (isCancelled() || params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        RequestBean requestBean = params[0];
        try {
            String json = requestBean.toJson();
            LogUtil.iT(LOG_TAG, "request " + requestBean.getApiUrl() + " " + json);
            String body = HttpPostUtil.post(requestBean.getApiUrl(),
                    RequestBody.create(HttpPostUtil.JSON_TYPE, json));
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
        finishTask();
    }

    @Override
    protected void onCancelled(T result) {
        finishTask();
    }

    private void finishTask() {
        HttpPostUtil.dismissProgress(mHttpProgressDialog);
        mHttpProgressDialog = null;
        if (mTaskStarted) {
            mTaskStarted = false;
            HttpPostUtil.endTask(getClass());
        }
    }
}
