package com.ck.sdk.plugin;

import android.content.DialogInterface;

class CKUserClosure10 implements DialogInterface.OnClickListener {
    final CKUser user;

    CKUserClosure10(CKUser user) {
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        user.sendUserDataCallBack.sendUserDataFail("模拟发送失败");
    }
}
