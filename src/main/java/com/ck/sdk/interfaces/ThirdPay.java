/*
 * Pay plugin variant that adds a pay overload reporting success or failure through its nested
 * Callback.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.IPay;
import com.ck.sdk.PayParams;

/**
 * 收银台（CKPayActivity）里的第三方支付方式，支付结果通过 Callback 回到收银台
 */
public abstract class ThirdPay implements IPay {

    public abstract void pay(PayParams params, Callback callback);

    public interface Callback {

        public void onPaySuccess();

        public void onPayFailed();
    }
}
