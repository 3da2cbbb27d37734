/*
 * Finds a string resource id by name through the yx UniR helper, using the SDK's Application
 * context or, failing that, its Activity.
 */
package com.ck.sdk.utils;

import android.content.Context;

import com.ck.sdk.CKSDK;

/**
 * 按名字查找资源 id（使用 SDK 持有的 Context）
 */
public class UniR {

    public static int getStringId(String name) {
        Context context = CKSDK.getInstance().getApplication();
        if (context == null) {
            context = CKSDK.getInstance().getContext();
        }
        return com.yx.sdk.util.UniR.getStringId(context, name);
    }
}
