/*
 * Resolves layout and view ids by name through UniR, the pay-side counterpart of the account
 * ResourceUtils.
 */
package com.ck.sdk.pay.utils;

import android.content.Context;

import com.yx.sdk.util.UniR;

/**
 * 支付界面按名字查找资源 id
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return UniR.getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return UniR.getViewID(context, name);
    }
}
