// Stand-in for the cocos2d-x engine's Cocos2dxJavascriptJavaBridge, which can't be had here: the real evalString is
// native and runs the script in the game's JavaScript VM. This one prints each script the game is sent and keeps it
// in EVALUATED_SCRIPTS, so a run or test can read what the game received.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    /** Every script passed to evalString, in order. */
    public static final List<String> EVALUATED_SCRIPTS = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String script) {
        System.out.println("[cocos2d-x JS] " + script);
        EVALUATED_SCRIPTS.add(script);
        return 0;
    }
}
