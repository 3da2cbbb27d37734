/*
 * Dialog click handler for the simulated user-data test; it reports success through the CKUser
 * instance's stored send-user-data callback.
 */
package com.ck.sdk.plugin;

import android.content.DialogInterface;

class SendUserDataSuccessTestListener implements DialogInterface.OnClickListener {
    final CKUser user;

    SendUserDataSuccessTestListener(CKUser user) {
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        user.sendUserDataCallBack.sendUserDataSuccess();
    }
}
