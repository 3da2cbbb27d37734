package com.gardato.hyzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ck.sdk.CKSDK;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PlatformHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher start opens the game, the SDK reads its config, loads its plugins and tells the game. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchOpensGameAndSendsInitResult() {
        AppActivity app = AppRunner.launch().get();
        // Lets the init messages reach the game before they are checked.
        AppRunner.idle();

        assertSame(app, AppActivity.app);
        assertSame(app, CKSDK.getInstance().getContext());
        assertEquals(1095, CKSDK.getInstance().getCKAppID());
        assertTrue(PlatformHelper.sendToSDK(PlatformHelper.CK_IS_SHOW_CENTER, "{}"));
        // Launch cleared the earlier scripts, so the first CK message is this launch's init
        // answer.
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK).get(0).contains("init_success"));
    }
}
