/*
 * Payment adapter for CKPayAllSDK: construction initializes that SDK and records the payment SDK
 * version in GameState, and pay forwards with the stored activity.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.pay.PayVersion;
import com.ck.sdk.utils.GameState;

public class CKPayAllPay implements IPay {
    private Activity context;

    public CKPayAllPay(Activity mContext) {
        this.context = mContext;
        CKPayAllSDK.getInstance().initSDK(context, CKSDK.getInstance().getSDKParams());
        GameState.sdkVersionPay = PayVersion.SDK_VERSION;
    }

    public void pay(PayParams data) {
        CKPayAllSDK.getInstance().pay(context, data);
    }
}
