// Stand-in for the Facebook Android SDK's CallbackManager, which can't be had here: the Facebook SDK is not part of
// this project. As in the real SDK, the activity hands its onActivityResult to it, and it passes the result to the
// callback registered for that request code (LoginManager registers LoginManager.REQUEST_CODE).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
