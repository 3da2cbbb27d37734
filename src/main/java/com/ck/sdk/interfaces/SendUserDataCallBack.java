/*
 * Success, or failure with a message, of sending user data.
 */
package com.ck.sdk.interfaces;

/**
 * CKUser.sendUserDataToCkServer 的结果
 */
public interface SendUserDataCallBack {

    public void sendUserDataSuccess();

    public void sendUserDataFail(String msg);
}
