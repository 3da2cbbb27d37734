/*
 * Drives LoginDialog's WeChat and Facebook buttons end to end and plays each outside app's answer
 * back into the game. A WeChat answer becomes an Intent run through the activity the manifest maps
 * WXEntryActivity to, and a Facebook answer is delivered as the result of the login activity the
 * game started. Each test opens the dialog through a CK_LOGIN with a saved USER_ID, clicks,
 * answers, then reads what the game got from AppRunner.sentToJs(CK_LOGIN), or the latest toast or
 * dialog. An app counts as installed once its package is registered with Robolectric's package
 * manager.
 */
package com.ck.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.widget.BindIdCardDialog;
import com.ck.sdk.account.widget.BindIdCardTipDialog;
import com.ck.sdk.account.widget.LoginDialog;
import com.ck.sdk.account.widget.ShowFBBindAccountDialog;
import com.ck.sdk.utils.files.SPUtil;
import com.facebook.login.LoginManager;
import com.gardato.hyzl.AppRunner;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PlatformHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs 6 and 7: WeChat and Facebook login from LoginDialog, with the server stand-in behind. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginJobsTest {

    /**
     * Every login result the game receives is read from the messages sent to JavaScript under this
     * code.
     */
    private static final int LOGIN = PlatformHelper.CK_LOGIN;

    /**
     * The WeChat answer's activity finishes at once; the first result carries the uid saved as
     * USER_ID_WX, an auth time is saved and the dialog closes. The second click sends no new
     * WeChat request, since the last sent request is still the same object, and logs in with the
     * saved uid.
     */
    @Test
    public void wechatLoginReachesGameAndNextLoginUsesSavedUid() {
        AppActivity app = launchWith("com.tencent.mm");
        LoginDialog dialog = openLoginDialog(app);
        click(dialog, "btnCkAccountWXLogin");
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getLastSentReq();
        assertEquals("snsapi_userinfo", req.scope);

        assertTrue(wechatAnswers(app, BaseResp.ErrCode.ERR_OK, "c" + System.nanoTime()).isFinishing());
        waitForResults(1);
        String uid = SPUtil.getString(app, "USER_ID_WX", null);
        assertTrue(result(0).contains("\"uid\":\"" + uid + "\""));
        assertNotNull(SPUtil.getString(app, "WX_AUTH_TIME", null));
        assertFalse(dialog.isShowing());

        click(openLoginDialog(app), "btnCkAccountWXLogin");
        waitForResults(2);
        assertSame(req, WXAPIFactory.getLastSentReq());
        assertTrue(result(1).contains("\"uid\":\"" + uid + "\""));
    }

    /** Facebook users A, B, then A again: each time the dialog shows the CK account of the user just logged in. */
    @Test
    public void facebookLoginShowsBoundAccountAndReachesGame() {
        AppActivity app = launchWith("com.facebook.katana");
        // Facebook user ids are built from nanoTime so they differ from other tests' ids; the
        // third round repeats the first user.
        String userA = "fb" + System.nanoTime();
        String[] fbUsers = {userA, userA + "-B", userA};
        String[] accounts = new String[fbUsers.length];
        LoginDialog dialog = null;
        Dialog shown = null;
        for (int i = 0; i < fbUsers.length; i++) {
            dialog = openLoginDialog(app);
            click(dialog, "layoutFBLogin");
            facebookAnswers(app, Activity.RESULT_OK, fbUsers[i], "fbtoken");
            waitForResults(i + 1);
            shown = ShadowDialog.getLatestDialog();
            assertTrue(shown instanceof ShowFBBindAccountDialog);
            accounts[i] = text(shown, "tvAccount").replace("账号：", "");
        }
        assertNotEquals(accounts[0], accounts[1]);
        assertEquals(accounts[0], accounts[2]);
        String password = text(shown, "tvPassWord").replace("密码：", "");
        // The plain password shown by the last dialog, hashed with MD5, must equal what the server
        // keeps for that account.
        assertEquals(MD5.md5(password), AppRunner.server().account(accounts[2]).get("passwordMd5"));
        AccountLoginJobsTest.noPasswordKept(app, password);
        assertTrue(result(2).contains("\"uid\":\"" + SPUtil.getString(app, "USER_ID", null) + "\""));
        assertFalse(dialog.isShowing());
    }

    /**
     * Without WeChat installed, the click only toasts and sends nothing. Once it is installed, a
     * cancelled answer and a denied answer each toast their own text and leave the dialog open.
     */
    @Test
    public void wechatRefusalsShowTheirTextAndGiveNoResult() {
        AppActivity app = launchWith(null);
        LoginDialog dialog = openLoginDialog(app);
        BaseReq before = WXAPIFactory.getLastSentReq();
        click(dialog, "btnCkAccountWXLogin");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertSame(before, WXAPIFactory.getLastSentReq());

        install(app, "com.tencent.mm");
        click(dialog, "btnCkAccountWXLogin");
        assertNotSame(before, WXAPIFactory.getLastSentReq());
        wechatAnswers(app, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("微信授权已取消", ShadowToast.getTextOfLatestToast());
        wechatAnswers(app, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // a saved uid the server doesn't know: its text, then WeChat is asked again
        SPUtil.setString(app, "USER_ID_WX", "gone" + System.nanoTime());
        // The request is taken before the click and compared by identity, so the wait ends only
        // once a different request has been sent.
        final BaseReq asked = WXAPIFactory.getLastSentReq();
        click(dialog, "btnCkAccountWXLogin");
        AppRunner.waitFor("a new auth request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WXAPIFactory.getLastSentReq() != asked;
            }
        });
        assertEquals("微信账号未登录过，请重新授权", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppRunner.sentToJs(LOGIN).size());
    }

    /**
     * A first WeChat login creates the uid, and the server's auth control for it is then set to 1.
     * The next click shows the real-name tip; its confirm opens the ID card form, and a valid name
     * and number give a second result with userAuthStatus 1 and close the form. The last check
     * makes sure the ID number never reaches the log.
     */
    @Test
    public void wechatRealNameGoesThroughOnlineUserAuth() {
        AppActivity app = launchWith("com.tencent.mm");
        click(openLoginDialog(app), "btnCkAccountWXLogin");
        wechatAnswers(app, BaseResp.ErrCode.ERR_OK, "r" + System.nanoTime());
        waitForResults(1);
        AppRunner.server().setAuthControl(SPUtil.getString(app, "USER_ID_WX", null), 1);

        click(openLoginDialog(app), "btnCkAccountWXLogin");
        AppRunner.waitFor("real-name tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof BindIdCardTipDialog;
            }
        });
        click(ShadowDialog.getLatestDialog(), "tv_id_card_info_tips_confirm_gm");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindIdCardDialog);
        type(bind, "et_bind_id_card_name", "张三");
        type(bind, "et_bind_id_card_number_gm", "110101199003071233");
        click(bind, "tv_bind_id_card_confirm_gm");
        waitForResults(2);
        assertTrue(result(1).contains("\"userAuthStatus\":1"));
        assertFalse(bind.isShowing());
        assertFalse(org.robolectric.shadows.ShadowLog.getLogs().toString().contains("110101199003071233"));
    }

    /**
     * Without Facebook installed, the click toasts and starts no login activity. Once it is
     * installed, a cancelled result, and then a result with an empty token that the server refuses
     * with its own toast, each leave the game without a result and the dialog open.
     */
    @Test
    public void facebookRefusalsGiveNoResult() {
        AppActivity app = launchWith(null);
        LoginDialog dialog = openLoginDialog(app);
        click(dialog, "layoutFBLogin");
        assertEquals("请先安装FaceBook客户端", ShadowToast.getTextOfLatestToast());
        assertNull(facebookStarted(app));

        install(app, "com.facebook.katana");
        click(dialog, "layoutFBLogin");
        // facebookAnswers asserts that a login activity was started, so each answer needs its own
        // click first.
        facebookAnswers(app, Activity.RESULT_CANCELED, null, null);
        click(dialog, "layoutFBLogin");
        facebookAnswers(app, Activity.RESULT_OK, "fb" + System.nanoTime(), "");
        AppRunner.waitFor("the server's refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "缺少Facebook token".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, AppRunner.sentToJs(LOGIN).size());
        assertTrue(dialog.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private static AppActivity launchWith(String installedApp) {
        AppActivity app = AppRunner.launch().get();
        AppRunner.idle();
        if (installedApp != null) {
            install(app, installedApp);
        }
        return app;
    }

    private static void install(Context ctx, String packageName) {
        // Registers a bare PackageInfo with Robolectric's package manager, so the package counts
        // as installed for the rest of the test.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    /** The n-th login result the game got, its JSON unescaped. */
    private static String result(int n) {
        // The stored message holds quotes escaped with a backslash; they are turned back into
        // plain quotes so callers can match text such as "uid":"value".
        return AppRunner.sentToJs(LOGIN).get(n).replace("\\\"", "\"");
    }

    private static void type(Dialog dialog, String id, String text) {
        ((TextView) dialog.findViewById(id(dialog.getContext(), id))).setText(text);
    }

    /** The game's CK_LOGIN with a saved user: LoginDialog. */
    private static LoginDialog openLoginDialog(AppActivity app) {
        // Whatever USER_ID is already saved is kept, so a user saved by an earlier login is not
        // overwritten; someone is stored only when none is saved.
        SPUtil.setString(app, "USER_ID", SPUtil.getString(app, "USER_ID", "someone"));
        PlatformHelper.sendToSDK(PlatformHelper.CK_LOGIN, "{}");
        AppRunner.idle();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String id) {
        // Resolves the id by name with the dialog's own context, then idles so the click's
        // follow-up is done before the caller asserts.
        dialog.findViewById(id(dialog.getContext(), id)).performClick();
        AppRunner.idle();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(id(dialog.getContext(), id))).getText().toString();
    }

    private static int id(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    /** WeChat's answer as the real app sends it: an Intent to <package>.wxapi.WXEntryActivity, routed by the manifest. */
    private static Activity wechatAnswers(Context ctx, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent().setClassName(ctx.getPackageName(), ctx.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(extras);
        // resolveActivity gives the manifest entry for that name, and its targetActivity is the
        // class the entry routes to, which is then built and set up with the Intent.
        String target = ctx.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity;
        try {
            Activity entry = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent)
                    .setup().get();
            AppRunner.idle();
            return entry;
        } catch (ClassNotFoundException e) {
            // A target class that can't be loaded fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    /** Facebook's answer to the login activity the stand-in started, back through the game activity. */
    private static void facebookAnswers(AppActivity app, int resultCode, String userId, String token) {
        ShadowActivity.IntentForResult started = facebookStarted(app);
        assertNotNull(started);
        // The result goes to the game activity as the answer to the started Intent, with the user
        // id and token in the extras named by LoginManager's constants.
        shadowOf(app).receiveResult(started.intent, resultCode, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, token));
        AppRunner.idle();
    }

    /** The Facebook login activity started for a result since the last call, or null. */
    private static ShadowActivity.IntentForResult facebookStarted(Activity app) {
        ShadowActivity.IntentForResult started;
        do {
            // Each call consumes started-for-result entries, skipping any whose request code isn't
            // LoginManager's, so a later call sees only starts made after it.
            started = shadowOf(app).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != LoginManager.REQUEST_CODE);
        return started;
    }

    private static void waitForResults(final int n) {
        AppRunner.waitFor(n + " login results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.sentToJs(LOGIN).size() >= n;
            }
        });
        // The wait ends at n or more results, and this check then fails if more than n arrived.
        assertEquals(n, AppRunner.sentToJs(LOGIN).size());
    }
}
