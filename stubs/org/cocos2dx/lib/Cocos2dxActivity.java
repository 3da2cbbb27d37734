// Stand-in for the cocos2d-x engine's Cocos2dxActivity, which can't be had here: the engine (GL surface, native
// libcocos2djs) is not part of this project. Only what the game's Java side calls: an Activity with runOnGLThread,
// which runs the task on the UI thread (there is no GL thread here).
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
