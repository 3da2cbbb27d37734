/*
 * Base for OkHttpUtils callbacks: subclasses supply the parser and the result handlers, while
 * onBefore and onAfter default to doing nothing; T is what parseNetworkResponse returns and
 * onResponse receives.
 */
package com.ck.sdk.account.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：onBefore在发起请求的线程调用；parseNetworkResponse在OkHttp线程调用；
 * onResponse/onError和随后的onAfter在主线程调用
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
