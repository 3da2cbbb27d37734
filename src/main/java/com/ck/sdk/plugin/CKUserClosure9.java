package com.ck.sdk.plugin;

import android.content.DialogInterface;

class CKUserClosure9 implements DialogInterface.OnClickListener {
    final CKUser user;

    CKUserClosure9(CKUser user) {
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        user.sendUserDataCallBack.sendUserDataSuccess();
    }
}
