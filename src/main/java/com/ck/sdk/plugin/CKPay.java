/*
 * Singleton entry for payments: init loads the pay plugin via PluginFactory type 2, and pay either
 * reports code 11 when none loaded or runs the plugin's pay on the UI thread.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.CKSDK;
import com.ck.sdk.IPay;
import com.ck.sdk.PayParams;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;

/**
 * 支付插件入口
 */
public class CKPay {
    private static final String TAG = CKPay.class.getSimpleName();
    private static CKPay instance;
    private IPay payPlugin;
    private String orderId;

    private CKPay() {
    }

    public static CKPay getInstance() {
        if (instance == null) {
            instance = new CKPay();
        }
        return instance;
    }

    public void init() {
        this.payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
    }

    public void pay(final PayParams params) {
        LogUtil.iT(TAG, "pay called; payPlugin==" + this.payPlugin);
        if (this.payPlugin == null) {
            CKSDK.getInstance().onResult(11, "没有配置支付插件");
            return;
        }
        // Set before the hand-off, so it already reads pay when the plugin's pay starts.
        GameState.gameLastState = "pay";
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            public void run() {
                CKPay.this.payPlugin.pay(params);
            }
        });
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
