// Stand-in for the Facebook Android SDK's LoginBehavior, which can't be had here: the Facebook SDK is not part of
// this project.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    NATIVE_ONLY,
    WEB_ONLY
}
