/*
 * Static validators for account input, each returning false for null or empty text before matching
 * a whole-string regex, plus a device id passthrough.
 */
package com.ck.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.utils.DeviceUtil;

import java.util.regex.Pattern;

/**
 * 账号输入校验等工具
 */
public class AppUtil {

    // 用户名：6-20位字母或数字
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    // 密码：6-20位字母或数字（本地账号列表用 ":" ";" 分隔，不能出现）
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 大陆11位手机号
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkUserName(String username) {
        // matches() must cover the whole string, so abc12 (5 characters) and abc_1234 (underscore)
        // both fail.
        return !TextUtils.isEmpty(username) && USERNAME.matcher(username).matches();
    }

    public static boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
    }

    public static boolean checkEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static boolean checkPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    /**
     * 设备号，取不到时返回""
     */
    public static String getIMEI(Context context) {
        return DeviceUtil.getIMEI(context);
    }
}
