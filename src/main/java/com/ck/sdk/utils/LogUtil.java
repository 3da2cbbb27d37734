/*
 * Writes SDK messages to Android's info log, using the "CKSDK" tag when none is given.
 */
package com.ck.sdk.utils;

import android.util.Log;

/**
 * SDK 日志输出
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "CKSDK";

    public static void iT(String tag, Object msg) {
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }
}
