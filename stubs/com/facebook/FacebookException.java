// Stand-in for the Facebook Android SDK's FacebookException, which can't be had here: the Facebook SDK is not part of
// this project. Only what the project's code uses.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
