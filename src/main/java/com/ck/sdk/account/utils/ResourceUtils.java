/*
 * Four by-name resource lookups for views, layouts, strings and styles, each delegating straight
 * to the matching UniR method and returning its result unchecked.
 */
package com.ck.sdk.account.utils;

import android.content.Context;

import com.yx.sdk.util.UniR;

/**
 * 按名字查找资源id（用运行时的包名，SDK会打进不同包名的游戏里）
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return UniR.getViewID(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return UniR.getLayoutId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return UniR.getStringId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return UniR.getStyleId(context, name);
    }
}
