/*
 * Wraps the SDK's JSON config in typed lookups that report absent keys as null or 0; the static
 * helpers read CKSDK's params.
 */
package com.ck.sdk;

import org.json.JSONObject;

/**
 * SDK 配置参数（assets/ck_sdk_config.json 的内容）
 */
public class SDKParams {

    private JSONObject params;

    public SDKParams(JSONObject params) {
        // A null config becomes an empty object, so the lookups below never dereference null.
        this.params = params == null ? new JSONObject() : params;
    }

    /**
     * 没有该参数时返回 null，数字以文本返回
     */
    public String getString(String key) {
        // An explicit JSON null also returns null, rather than the text optString would produce.
        if (!params.has(key) || params.isNull(key)) {
            return null;
        }
        return params.optString(key);
    }

    /**
     * 没有该参数时返回 0
     */
    public int getInt(String key) {
        // A missing key, a stored 0 and a non-numeric string all yield 0.
        return params.optInt(key, 0);
    }

    /**
     * 没有该参数时返回 null
     */
    public Boolean getBoolean(String key) {
        if (!params.has(key) || params.isNull(key)) {
            return null;
        }
        return params.optBoolean(key);
    }

    /**
     * 下单地址是否按支付SDK名称拼接（/netpay/pay/&lt;sdk&gt;/）
     */
    public static boolean isPaySDKName() {
        Boolean paySDKName = CKSDK.getInstance().getSDKParams().getBoolean("PAY_SDK_NAME");
        return paySDKName != null && paySDKName.booleanValue();
    }

    /**
     * 1 为测试环境
     */
    public static int isTest() {
        return CKSDK.getInstance().getSDKParams().getInt("IS_TEST");
    }
}
