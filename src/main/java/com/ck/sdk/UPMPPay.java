/*
 * Payment adapter that forwards each payment to the UPMPSDK singleton, using the activity it was
 * built with.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.interfaces.ThirdPay;

public class UPMPPay extends ThirdPay {

    private Activity context;

    /**
     * Initializes the singleton with CKSDK's params here, so it is ready before any pay call.
     */
    public UPMPPay(Activity context) {
        this.context = context;
        UPMPSDK.getInstance().initSDK(context, CKSDK.getInstance().getSDKParams());
    }

    public void pay(PayParams data) {
        UPMPSDK.getInstance().pay(context, data);
    }

    @Override
    public void pay(PayParams data, Callback callback) {
        UPMPSDK.getInstance().pay(context, data, callback);
    }
}
