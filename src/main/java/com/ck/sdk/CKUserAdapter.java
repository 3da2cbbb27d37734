/*
 * Default IUser in which every action is a no-op and showAccountCenter and both isSupport queries
 * return false, so a channel subclass overrides only what it supports; exit is the one method with
 * behaviour.
 */
package com.ck.sdk;

import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.IUser;

/**
 * IUser 的默认实现，用户插件只需覆盖自己支持的方法
 */
public abstract class CKUserAdapter implements IUser {

    @Override
    public void login() {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void logout() {
    }

    @Override
    public boolean isSupportLogout() {
        return false;
    }

    @Override
    public void toStore() {
    }

    @Override
    public void exitStore() {
    }

    /**
     * Hands exit straight to the listener's showExit; a null listener throws NullPointerException
     * here.
     */
    @Override
    public void exit(ExitIAPListener listener) {
        // 渠道没有退出界面，使用游戏自己的退出
        listener.showExit();
    }

    @Override
    public boolean isSupportAccountCenter() {
        return false;
    }

    @Override
    public void login(String string) {
    }

    @Override
    public void asyncAction(String jsonStr, int type) {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void submitExtraData(UserExtraData playerInfo) {
    }
}
