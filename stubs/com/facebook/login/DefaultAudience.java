// Stand-in for the Facebook Android SDK's DefaultAudience, which can't be had here: the Facebook SDK is not part of
// this project.
package com.facebook.login;

public enum DefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
