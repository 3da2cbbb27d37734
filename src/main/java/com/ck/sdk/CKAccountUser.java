/*
 * Routes account operations to the CKAccountSDK singleton: construction initializes it with the
 * shared CKSDK parameters, then login, extra-data submission and the account center are forwarded
 * to it.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.utils.LogUtil;

public class CKAccountUser extends CKUserAdapter {
    private Activity context;

    public CKAccountUser(Activity activity) {
        LogUtil.iT("CKAccountUser", "构造方法被执行");
        this.context = activity;
        CKAccountSDK.getInstance().initSDK(context, CKSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        LogUtil.iT("CKAccountUser", "login");
        CKAccountSDK.getInstance().login();
    }

    // 数据提交
    @Override
    public void submitExtraData(UserExtraData data) {
        CKAccountSDK.getInstance().submitExtendData(data);
    }

    // 用户中心
    @Override
    public boolean showAccountCenter() {
        CKAccountSDK.getInstance().showAccountCenter();
        // Returns true once the request is forwarded, whatever the SDK call does.
        return true;
    }

    // 是否支持用户中心
    @Override
    public boolean isSupportAccountCenter() {
        return true;
    }
}
