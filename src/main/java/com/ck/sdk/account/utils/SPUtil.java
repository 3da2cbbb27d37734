/*
 * Account-module helpers over the SDK-wide preference store in com.ck.sdk.utils.files.SPUtil. Each
 * getter and setter pair uses a fixed key, and getters return a default when nothing is stored: ""
 * for all values except the auth-control type, which defaults to "0".
 */
package com.ck.sdk.account.utils;

import android.content.Context;

/**
 * 账号模块的本地存储（存在 SDK 的 SharedPreferences 文件里）
 */
public class SPUtil {

    /**
     * These keys live in the same store as other SDK preferences that use plain keys, such as
     * USER_ID. Renaming one leaves the old stored value unread.
     */
    private static final String KEY_USERNAME = "ckaccount_user_name";
    private static final String KEY_TOKEN = "ckaccount_user_token";
    private static final String KEY_EMAIL = "ckaccount_user_email";
    private static final String KEY_USER_AUTH_STATUS = "ckaccount_user_auth_status";
    private static final String KEY_USER_AUTH_CONTROL = "ckaccount_user_auth_control";

    public static String getString(Context context, String key, String defValue) {
        return com.ck.sdk.utils.files.SPUtil.getString(context, key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        com.ck.sdk.utils.files.SPUtil.setString(context, key, value);
    }

    public static void remove(Context context, String key) {
        com.ck.sdk.utils.files.SPUtil.remove(context, key);
    }

    // 用户名（CK账号）
    public static String getUsername(Context context) {
        return getString(context, KEY_USERNAME, "");
    }

    public static void setUsername(Context context, String username) {
        setString(context, KEY_USERNAME, username);
    }

    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        setString(context, KEY_TOKEN, token);
    }

    // 绑定的邮箱（绑定手机后存手机号）
    public static String getEmail(Context context) {
        return getString(context, KEY_EMAIL, "");
    }

    public static void setEmail(Context context, String email) {
        setString(context, KEY_EMAIL, email);
    }

    // 实名认证状态："0"未认证，其他已认证
    public static String getUserAuthStatus(Context context) {
        return getString(context, KEY_USER_AUTH_STATUS, "");
    }

    public static void setUserAuthStatus(Context context, String userAuthStatus) {
        setString(context, KEY_USER_AUTH_STATUS, userAuthStatus);
    }

    // 实名认证控制类型："0"不需要，"1"可选，"2"必须
    public static String getUserAuthControl(Context context) {
        // Defaults to "0" rather than "", so a user for whom nothing was stored reads as not
        // requiring verification.
        return getString(context, KEY_USER_AUTH_CONTROL, "0");
    }

    public static void setUserAuthControl(Context context, String userAuthControl) {
        setString(context, KEY_USER_AUTH_CONTROL, userAuthControl);
    }
}
