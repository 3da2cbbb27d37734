// Stand-in for the Facebook Android SDK's LoginResult, which can't be had here: the Facebook SDK is not part of this
// project. Carries the access token of a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
