package com.ck.sdk;

/**
 * 服务器接口路径
 */
public class Constants {

    /**
     * 登录验证（接在 SDK_SWITCH_URL 或 OL_HOST 后）
     */
    public static String getloginAuthSuffix() {
        return "/ck/online/login/auth/";
    }

    /**
     * 旧版下单（接在 SDK_SWITCH_URL 后）
     */
    public static String getPayParamSuffix() {
        return "/ck/online/pay/order/";
    }
}
