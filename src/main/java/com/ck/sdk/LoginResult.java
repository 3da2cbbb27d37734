/*
 * Holds a login's uid, channel id, token and app id, all fixed by the constructor, plus a
 * separately set auth status.
 */
package com.ck.sdk;

/**
 * 登录结果
 */
public class LoginResult {

    private String uid;
    private String channelId;
    private String token;
    private String appId;
    /**
     * Not a constructor argument, so it reads 0 until setUserAuthStatus is called.
     */
    private int userAuthStatus;

    public LoginResult(String uid, String channelId, String token, String appId) {
        this.uid = uid;
        this.channelId = channelId;
        this.token = token;
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public int getUserAuthStatus() {
        return userAuthStatus;
    }

    public void setUserAuthStatus(int userAuthStatus) {
        this.userAuthStatus = userAuthStatus;
    }
}
