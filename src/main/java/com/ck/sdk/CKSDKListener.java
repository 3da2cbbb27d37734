/*
 * Callbacks a game implements to receive init, login, logout and pay outcomes, plus a generic
 * result carrying a code and a message.
 */
package com.ck.sdk;

/**
 * SDK 结果回调，由游戏注册（CKSDK.setSDKListener）
 */
public interface CKSDKListener {

    /**
     * @param code 5 登录失败，11 支付失败/取消
     */
    public void onResult(int code, String msg);

    public void onInitResult(InitResult result);

    public void onLoginResult(LoginResult result);

    public void onLogout();

    public void onPayResult(PayResult result);
}
