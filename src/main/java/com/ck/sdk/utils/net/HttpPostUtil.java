/*
 * Sends HTTP POST requests through one lazily created OkHttp client and offers package helpers
 * that show and hide a loading dialog. doHttpPostReturnStatus reports only the status code, while
 * post returns the response text for 2xx replies. Both run the call synchronously on the calling
 * thread, close the response in finally and log the URL with the outcome.
 */
package com.ck.sdk.utils.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.ck.sdk.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP POST 工具，也给本包的异步任务提供共用的网络和进度框方法
 */
public class HttpPostUtil {

    private static final String TAG = "HttpPostUtil";

    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls build a single client, which every request then
     * shares along with its connection pool.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * POST body 到 url，返回 HTTP 状态码；请求失败返回 -1
     */
    public static int doHttpPostReturnStatus(Context context, String url, String body, String contentType) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse(contentType), body))
                    .build();
            Response response = getClient().newCall(request).execute();
            try {
                LogUtil.iT(TAG, "post " + url + " status=" + response.code());
                // Any received status, including 4xx and 5xx, is returned unchanged; -1 means no
                // response arrived, for example after a timeout or with an unusable URL.
                return response.code();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.iT(TAG, "post " + url + " failed: " + e);
        }
        return -1;
    }

    /**
     * POST 请求，HTTP 2xx 时返回响应体，其他情况返回 null（在工作线程调用）
     */
    static String post(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = getClient().newCall(request).execute();
            try {
                ResponseBody responseBody = response.body();
                // The body is read completely before close. It is read and logged even for error
                // statuses, but returned only when the status is 2xx.
                String text = responseBody == null ? null : responseBody.string();
                LogUtil.iT(TAG, "post " + url + " status=" + response.code() + " body=" + text);
                return response.isSuccessful() ? text : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.iT(TAG, "post " + url + " failed: " + e);
        }
        return null;
    }

    /** 显示进度框，context 不是可用的 Activity 时返回 null（主线程调用） */
    static ProgressDialog showProgress(Context context, boolean cancelable) {
        // Returns null for an application context or a finishing Activity, because a dialog needs
        // a live Activity window. dismissProgress accepts that null.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    static void dismissProgress(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所属 Activity 已销毁
                e.printStackTrace();
            }
        }
    }
}
