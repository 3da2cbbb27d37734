/*
 * User adapter whose constructor ignores the activity, so the context field stays null.
 */
package com.ck.sdk;

import android.app.Activity;

public class CKPayAllUser extends CKUserAdapter {
    private Activity context;

    public CKPayAllUser(Activity activity) {
    }
}
