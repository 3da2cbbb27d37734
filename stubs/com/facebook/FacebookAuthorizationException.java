// Stand-in for the Facebook Android SDK's FacebookAuthorizationException, which can't be had here: the Facebook SDK is
// not part of this project. As in the real SDK, a login that comes back with an error is reported with this type.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
