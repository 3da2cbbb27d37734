package com.gardato.hyzl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ck.sdk.SplashActivity;
import com.ck.server.CKServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared test helper: starts the CK server stand-in, launches the app as the launcher does, waits for replies. */
public final class AppRunner {

    private AppRunner() {
    }

    public static CKServer server() {
        return CKServer.start();
    }

    /** Launcher start: SplashActivity (after CKApplication), then the AppActivity it opens by name. */
    public static ActivityController<AppActivity> launch() {
        // Started before the splash so that the app's first requests find the server.
        server();
        // The script list outlives a launch. Clearing it lets sentToJs see only this launch's
        // messages.
        Cocos2dxJavascriptJavaBridge.EVALUATED_SCRIPTS.clear();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) {
            fail("SplashActivity started nothing");
        }
        // Built from the intent the splash started, so its extras reach AppActivity.
        return Robolectric.buildActivity(AppActivity.class, next).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies come from real threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Polls for up to 15 s. Each round runs the main looper, then sleeps 20 ms so server
        // threads can answer.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A checked exception from the condition fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Scripts the game was sent that start with sendToJs(code, ... */
    public static List<String> sentToJs(int code) {
        List<String> out = new ArrayList<String>();
        // Locks the list while copying; writers must lock it too for the copy to be consistent.
        synchronized (Cocos2dxJavascriptJavaBridge.EVALUATED_SCRIPTS) {
            for (String s : Cocos2dxJavascriptJavaBridge.EVALUATED_SCRIPTS) {
                // The comma after the code keeps code 1 from matching "sendToJs(14,".
                if (s.startsWith("sendToJs(" + code + ",")) {
                    out.add(s);
                }
            }
        }
        return out;
    }
}
