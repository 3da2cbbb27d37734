/*
 * Adapts payment requests to the Alipay SDK singleton: the constructor initializes that SDK with
 * the shared CKSDK parameters, and both pay overloads forward to it with the stored activity.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.interfaces.ThirdPay;
import com.ck.sdk.utils.LogUtil;

public class AlipayPay extends ThirdPay {
    private Activity context;

    public AlipayPay(Activity mContext) {
        this.context = mContext;

        AlipaySDK.getInstance().initSDK(mContext, CKSDK.getInstance().getSDKParams());
    }

    @Override
    public void pay(PayParams data) {
        AlipaySDK.getInstance().pay(context, data);
    }

    @Override
    public void pay(PayParams data, ThirdPay.Callback mCallback) {
        LogUtil.iT("AlipayPay  ==  ", mCallback);
        AlipaySDK.getInstance().pay(context, data, mCallback);
    }
}
