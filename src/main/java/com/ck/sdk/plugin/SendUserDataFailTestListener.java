/*
 * Dialog click handler for the simulated user-data test; it reports failure through the CKUser
 * instance's stored send-user-data callback.
 */
package com.ck.sdk.plugin;

import android.content.DialogInterface;

class SendUserDataFailTestListener implements DialogInterface.OnClickListener {
    final CKUser user;

    SendUserDataFailTestListener(CKUser user) {
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        user.sendUserDataCallBack.sendUserDataFail("模拟发送失败");
    }
}
