package com.ck.sdk.utils.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ck.sdk.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP POST 工具，也给本包的异步任务提供共用的网络、进度框和防重复请求方法
 */
public class HttpPostUtil {

    private static final String TAG = "HttpPostUtil";

    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    /** 正在执行且限制重复请求的任务类 */
    private static final Set<Class<?>> runningTasks = new HashSet<Class<?>>();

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

    /** 显示不可取消的进度框，context 不是可用的 Activity 时返回 null（主线程调用） */
    static ProgressDialog showProgress(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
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

    /** 同一任务类同时只允许一个请求；已有请求在执行时返回 false */
    static synchronized boolean startTask(Class<?> taskClass) {
        return runningTasks.add(taskClass);
    }

    static synchronized void endTask(Class<?> taskClass) {
        runningTasks.remove(taskClass);
    }

    /** 提示请求太频繁 */
    static void toastTooFrequently(Context context) {
        if (context == null) {
            return;
        }
        int resId = context.getResources().getIdentifier("cksdk_pay_req_too_frequently",
                "string", context.getPackageName());
        String msg = resId != 0 ? context.getString(resId) : "请求太频繁，请稍后再试";
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
