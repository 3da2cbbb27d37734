/*
 * Account module version as a public static string, plus a private description field.
 */
package com.ck.sdk.account.utils;

/**
 * 账号模块的版本
 */
public class AccountVersion {
    public static String SDK_VERSION = "1.0.0";
    private String SDK_DESC = "v1.0.0   CK账号登录、注册、找回密码、账号中心、微信/FB登录、实名认证";
}
