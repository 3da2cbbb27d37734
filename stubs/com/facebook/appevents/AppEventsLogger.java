// Stand-in for the Facebook Android SDK's AppEventsLogger, which can't be had here: the Facebook SDK is not part of
// this project. The real activateApp reports an app launch to Facebook; here there is nowhere to report it to.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
