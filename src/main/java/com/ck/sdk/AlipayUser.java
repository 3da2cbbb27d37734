/*
 * Stores the given activity; all user behavior is inherited from CKUserAdapter.
 */
package com.ck.sdk;

import android.app.Activity;

public class AlipayUser extends CKUserAdapter {
    private Activity context;

    public AlipayUser(Activity activity) {
        this.context = activity;
    }
}
