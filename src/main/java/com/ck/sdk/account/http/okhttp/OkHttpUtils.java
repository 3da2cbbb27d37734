/*
 * Sends JSON POSTs asynchronously over one shared OkHttpClient. postString gives a builder, build
 * turns the url and content into a RequestCall, and its execute calls onBefore on the caller's
 * thread before enqueuing. The OkHttp callback parses on a background thread and posts either
 * onResponse or onError, each followed by onAfter, to the main thread. cancelTag cancels queued
 * and running calls whose request tag equals the given object.
 */
package com.ck.sdk.account.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.ck.sdk.account.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp的简单封装：OkHttpUtils.postString().url(url).content(json).build().execute(callback)
 */
public class OkHttpUtils {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        // Bound to the main Looper, so every delivery runs on the UI thread whichever OkHttp
        // thread finished the call.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * volatile plus the second null check inside the lock give one instance across threads and let
     * readers see it fully built.
     */
    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * 取消tag相同的请求（排队中和执行中的）
     */
    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            // tag must not be null, since equals is called on it.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private <T> void execute(final RequestCall requestCall, final Callback<T> callback) {
        final int id = requestCall.id;
        Call call = mOkHttpClient.newCall(requestCall.request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A response can still arrive after cancel; it is reported as a Canceled!
                    // failure instead of being parsed.
                    if (call.isCanceled()) {
                        sendFailResult(call, new IOException("Canceled!"), callback, id);
                        return;
                    }
                    // Non-2xx codes become failures carrying the status, e.g. 500 gives "request
                    // failed, response's code is : 500".
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("request failed, response's code is : "
                                + response.code()), callback, id);
                        return;
                    }
                    // Parsing runs on the OkHttp thread, which keeps work such as bitmap decoding
                    // off the main thread; any exception it throws goes to onError.
                    T result = callback.parseNetworkResponse(response, id);
                    sendSuccessResult(result, callback, id);
                } catch (Exception e) {
                    sendFailResult(call, e, callback, id);
                } finally {
                    // Closes the body on every path, so parsers must finish reading it inside
                    // parseNetworkResponse.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private <T> void sendFailResult(final Call call, final Exception e, final Callback<T> callback, final int id) {
        // onError and onAfter run in one main-thread task, so onAfter always follows the outcome.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    private <T> void sendSuccessResult(final T result, final Callback<T> callback, final int id) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * POST一个字符串（JSON）
     */
    public static class PostStringBuilder {
        private String url;
        private String content;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            // Null content is sent as an empty body; a null or malformed url makes Request.Builder
            // throw here, before any callback runs.
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, content == null ? "" : content))
                    .build();
            return new RequestCall(request);
        }
    }

    /**
     * 已构建好的请求，execute发起异步请求
     */
    public static class RequestCall {
        private final Request request;
        /**
         * Always 0, so callbacks get id 0 for every request.
         */
        private final int id = 0;

        RequestCall(Request request) {
            this.request = request;
        }

        public <T> void execute(Callback<T> callback) {
            callback.onBefore(request, id);
            getInstance().execute(this, callback);
        }
    }
}
