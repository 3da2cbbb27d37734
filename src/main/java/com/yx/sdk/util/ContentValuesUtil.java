/*
 * Reports a ContentValues as empty when it is null or holds no key-value pairs.
 */
package com.yx.sdk.util;

import android.content.ContentValues;

public class ContentValuesUtil {

    public static boolean isEmpty(ContentValues contentValues) {
        return contentValues == null || contentValues.size() == 0;
    }
}
