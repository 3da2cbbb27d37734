/*
 * Lazily created singleton that stores the activity on init, reports an init result to CKSDK right
 * away, then hands payments to CKPayAll without a callback.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.pay.CKPayAll;

public class CKPayAllSDK extends CKSDKAdapter {
    private static CKPayAllSDK instance = null;

    private Activity context;
    private PayParams mParams;

    private CKPayAllSDK() {
    }

    public static CKPayAllSDK getInstance() {
        if (null == instance) {
            instance = new CKPayAllSDK();
        }

        return instance;
    }

    private void parseSDKParams(SDKParams params) {

    }

    public void initSDK(Activity mContext, SDKParams params) {
        this.context = mContext;
        // 解析渠道中的数据
        parseSDKParams(params);
        // 初始化渠道SDK
        initChannelSDK(mContext);
    }

    private void initChannelSDK(Activity mContext) {
        // Reports a fresh InitResult to CKSDK immediately, with no channel work before it.
        CKSDK.getInstance().onInitResult(new InitResult());
    }

    public void pay(Activity mContext, PayParams params) {
        // Each call overwrites the previously kept parameters.
        mParams = params;
        CKPayAll.getInstance().pay(mContext, mParams, null);
    }


}
