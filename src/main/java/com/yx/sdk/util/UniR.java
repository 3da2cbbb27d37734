/*
 * Resolves Android resource IDs by name at runtime, searching the calling context's own package
 * instead of using compiled R fields. Each public getter fixes one resource type and delegates to
 * a single shared lookup. That lookup logs an error and returns 0 when the name is unknown.
 */
package com.yx.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class UniR {
    /**
     * These type strings must match Android's resource type names, because getIdentifier uses them
     * as the type part of the lookup.
     */
    private static final String DRAWABLE = "drawable";
    private static final String LAYOUT = "layout";
    private static final String ID = "id";
    private static final String COLOR = "color";
    private static final String DIMEN = "dimen";
    private static final String STRING = "string";
    private static final String STYLE = "style";
    private static final String RAW = "raw";

    /**
     * Looks up value under type in context.getPackageName(); getIdentifier returns 0 when nothing
     * matches, so callers must treat 0 as "not found".
     */
    private static int getResourcesIdByName(Context context, String type, String value) {
        Resources resources = context.getResources();
        int resID = resources.getIdentifier(value, type, context.getPackageName());
        if (resID == 0) {
            // Logs type.value under tag SDK, for example drawable.icon, but throws nothing, so the
            // 0 still reaches the caller.
            Log.e("SDK", "找不到" + type + "." + value);
        }
        return resID;
    }

    public static int getDrawableId(Context context, String variable) {
        return getResourcesIdByName(context, DRAWABLE, variable);
    }

    public static int getLayoutId(Context context, String variable) {
        return getResourcesIdByName(context, LAYOUT, variable);
    }

    public static int getViewID(Context context, String variable) {
        return getResourcesIdByName(context, ID, variable);
    }

    public static int getColorId(Context context, String variable) {
        return getResourcesIdByName(context, COLOR, variable);
    }

    public static int getDimenId(Context context, String variable) {
        return getResourcesIdByName(context, DIMEN, variable);
    }

    public static int getStringId(Context context, String variable) {
        return getResourcesIdByName(context, STRING, variable);
    }

    public static int getStyleId(Context context, String variable) {
        return getResourcesIdByName(context, STYLE, variable);
    }

    public static int getRawId(Context context, String variable) {
        return getResourcesIdByName(context, RAW, variable);
    }
}
