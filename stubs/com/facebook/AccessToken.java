// Stand-in for the Facebook Android SDK's AccessToken, which can't be had here: the Facebook SDK is not part of this
// project. It only carries the token and user id that the login result handed back to the activity.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    /**
     * Accepts any token, even null or empty; the SDK rejects those.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
