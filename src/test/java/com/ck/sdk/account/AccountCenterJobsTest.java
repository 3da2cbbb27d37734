/*
 * Drives the account centre end to end against the test server: each test logs a fresh account in
 * through the login dialog, sends the game's CK_CENTER, builds the screen the app asked to start
 * and then clicks through its screens. AccountCenterRulesTest shares the static helpers. login()
 * must run before any helper that reads AppActivity.app, and openCentre() only after a login,
 * since the centre's requests use the saved token. Robolectric records the screens the centre
 * starts without running them, so started() takes the recorded intent and next() builds that
 * screen from it. Each test checks the toast shown, the account the server holds and what the app
 * saved.
 */
package com.ck.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ck.sdk.account.activity.AccountCenterActivity;
import com.ck.sdk.account.activity.BindEmailActivity;
import com.ck.sdk.account.activity.BindPhoneActivity;
import com.ck.sdk.account.activity.ModifyPasswordActivity;
import com.ck.sdk.account.activity.UnBindEmailOneActivity;
import com.ck.sdk.account.activity.UnBindEmailTwoActivity;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.account.widget.LoginDialog;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PlatformHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import okhttp3.Call;

/** Jobs 8-13: the account centre and its screens, started by the game's CK_CENTER after a CK login. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterJobsTest {

    /**
     * The password every account made by login() gets; the rules tests type it as the right old
     * password.
     */
    static final String PW = "pass1234";

    /** Launches the app and logs a fresh server account in through LoginDialog; returns its name. */
    static String login() {
        AppActivity app = AppRunner.launch().get();
        // Base 36 keeps the name short and nanoTime keeps it new on the shared server: a nanoTime
        // of 1296 gives "ac100".
        String name = "ac" + Long.toString(System.nanoTime(), 36);
        AppRunner.server().addAccount(name, PW);
        // With a USER_ID saved, CK_LOGIN brings up the login dialog rather than the register form
        // that job 3 gets when none is saved.
        com.ck.sdk.utils.files.SPUtil.setString(app, "USER_ID", name);
        PlatformHelper.sendToSDK(PlatformHelper.CK_LOGIN, "{}");
        // Idle so the dialog is shown before its fields are looked up through
        // LoginDialog.INSTANCE.
        AppRunner.idle();
        LoginDialog dialog = LoginDialog.INSTANCE;
        ((EditText) dialog.findViewById(ResourceUtils.getId(app, "etCkAccountLoginUsername"))).setText(name);
        ((EditText) dialog.findViewById(ResourceUtils.getId(app, "etCkAccountLoginPassword"))).setText(PW);
        dialog.findViewById(ResourceUtils.getId(app, "btnCkAccountPlayGame")).performClick();
        // The login ends once its result has gone to the game under CK_LOGIN, which also leaves
        // the token the centre's requests use.
        AppRunner.waitFor("login result", () -> !AppRunner.sentToJs(PlatformHelper.CK_LOGIN).isEmpty());
        return name;
    }

    /** The game's CK_CENTER: the account centre started by the app, shown once the server answered. */
    static ActivityController<AccountCenterActivity> openCentre() {
        PlatformHelper.sendToSDK(PlatformHelper.CK_CENTER, "{}");
        AppRunner.idle();
        // The app's start of the centre is only recorded, so the activity is built here from the
        // recorded intent, which started() checks names AccountCenterActivity.
        ActivityController<AccountCenterActivity> c = Robolectric.buildActivity(AccountCenterActivity.class,
                started(AppActivity.app, AccountCenterActivity.class)).setup();
        // The centre asks the server for the account's data behind a progress dialog; waiting for
        // that dialog to close lets its views settle.
        settle();
        return c;
    }

    static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity consumes the recorded intent, so a second call for the same start
        // finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // setup() runs create, start and resume, so the screen's views exist on return.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Waits until the latest (progress) dialog is gone: the request it stands for is answered. */
    static void settle() {
        // It reads whichever dialog is newest, so it suits only where the progress dialog is the
        // last one shown.
        AppRunner.waitFor("progress dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static View view(Activity a, String id) {
        return a.findViewById(ResourceUtils.getId(a, id));
    }

    static void click(Activity a, String id) {
        view(a, id).performClick();
        // Idle so work the click posts (dialogs, toasts, started screens) has run before the test
        // looks.
        AppRunner.idle();
    }

    static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static String str(String name) {
        Activity a = AppActivity.app;
        // Reads through AppActivity.app, so a launch must have come first.
        return a.getString(ResourceUtils.getStringId(a, name));
    }

    static void toast(String name) {
        // Only the newest toast counts: an earlier toast with the same text does not pass.
        assertEquals(str(name), ShadowToast.getTextOfLatestToast());
    }

    /** The server's result code for a request made with the app's ApiClient. */
    static int answer(Consumer<GsonCallback> request) {
        // 0 stands for no answer yet; a transport error gives -1 and an answer gives the server's
        // result code.
        final int[] code = {0};
        request.accept(new GsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                code[0] = -1;
            }

            @Override
            public void onResponse(ResponseResult response, int id) {
                // result.a holds the server's code, 2000 on the successful calls these tests make.
                code[0] = response.result.a;
            }
        });
        AppRunner.waitFor("server answer", () -> code[0] != 0);
        return code[0];
    }

    /** Binds the e-mail to the logged-in account on the server (as BindEmailActivity's requests do). */
    static void bindOnServer(final String name, final String email) {
        final CKServer server = AppRunner.server();
        final String token = SPUtil.getToken(AppActivity.app);
        // The server records the code it sends, and lastCode reads it back for the bind call.
        assertEquals(2000, answer(cb -> ApiClient.sendEmail(email, cb)));
        assertEquals(2000, answer(cb -> ApiClient.bindEmail(name, token, email, server.lastCode(email), cb)));
    }

    @Test
    public void accountCentreShowsUserAsksBoundEmailAndHelpPage() {
        String name = login();
        // Bound before the centre opens, so its first request already finds the e-mail.
        bindOnServer(name, name + "@mail.example");
        AccountCenterActivity centre = openCentre().get();

        assertEquals(name, text(centre, "tvCkAccountUsername"));
        // With an e-mail bound the entry offers unbinding, and the address is saved on the device
        // as well.
        assertEquals(str("ck_account_center_unbind_emial"), text(centre, "tvCkAccountEmail"));
        assertEquals(name + "@mail.example", SPUtil.getEmail(centre));

        // The right button swaps the account panel for the help page, a WebView that exposes the
        // centre to its scripts as "kefu".
        click(centre, "btn_right");
        assertEquals(View.GONE, view(centre, "layoutCkAccount").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "layoutCkKefu").getVisibility());
        android.webkit.WebView help = (android.webkit.WebView) view(centre, "layoutCkKefu");
        assertEquals("https://dl.cn-help.example/kefu/index_1095_1095.html", shadowOf(help).getLastLoadedUrl());
        assertSame(centre, shadowOf(help).getJavascriptInterface("kefu"));
    }

    @Test
    public void bindEmailSendsCodeBindsAndSaves() {
        String name = login();
        CKServer server = AppRunner.server();
        AccountCenterActivity centre = openCentre().get();
        assertEquals(str("ck_account_center_bind_emial"), text(centre, "tvCkAccountEmail"));
        click(centre, "tvCkAccountEmail");
        BindEmailActivity bind = next(centre, BindEmailActivity.class);
        final String email = name + "@mail.example";

        // An address without the e-mail form is refused by the screen with a format toast.
        type(bind, "etCkAccountEmail", "no-address");
        click(bind, "btnCkAccountSendEmail");
        toast("ck_account_center_emial_format_incorrect");
        type(bind, "etCkAccountEmail", email);
        click(bind, "btnCkAccountSendEmail");
        AppRunner.waitFor("e-mail code", () -> server.lastCode(email) != null);
        // Confirm with the code field still empty is refused locally.
        click(bind, "btnCkAccountConfirm");
        toast("ck_account_info_empty");
        type(bind, "etCkAccountEmailCode", server.lastCode(email));
        click(bind, "btnCkAccountConfirm");
        // The screen finishes itself once the server accepted the bind, so isFinishing marks the
        // answer.
        AppRunner.waitFor("bind answer", bind::isFinishing);

        toast("ck_account_center_bind_emial_success");
        // The e-mail ends up both on the server account and in the device's saved data.
        assertEquals(email, server.account(name).get("email"));
        assertEquals(email, SPUtil.getEmail(bind));
    }

    @Test
    public void bindPhoneSendsCodeBindsAndCentreHidesPhoneEntry() {
        String name = login();
        CKServer server = AppRunner.server();
        ActivityController<AccountCenterActivity> centre = openCentre();
        assertEquals(View.VISIBLE, view(centre.get(), "tvCkAccountPhone").getVisibility());
        click(centre.get(), "tvCkAccountPhone");
        BindPhoneActivity bind = next(centre.get(), BindPhoneActivity.class);
        // A new 11-digit number per run: nanoTime 123456789012 leaves 56789012 after % 100000000,
        // giving 13956789012, and %08d pads shorter remainders with zeros.
        final String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);

        // The phone screen uses the same view ids as the e-mail screen for the number, the send
        // button and the code.
        type(bind, "etCkAccountEmail", phone);
        click(bind, "btnCkAccountSendEmail");
        AppRunner.waitFor("SMS code", () -> server.lastCode(phone) != null);
        type(bind, "etCkAccountEmailCode", server.lastCode(phone));
        click(bind, "btnCkAccountConfirm");
        AppRunner.waitFor("bind answer", bind::isFinishing);

        toast("ck_account_center_bind_phone_success");
        assertEquals(phone, server.account(name).get("phone"));
        // The bound phone is read back through getEmail, the same saved field the e-mail binding
        // fills.
        assertEquals(phone, SPUtil.getEmail(bind));
        // Pausing and resuming makes the centre ask the server again; with a phone now bound it
        // hides the phone entry.
        centre.pause().resume();
        settle();
        assertEquals(View.GONE, view(centre.get(), "tvCkAccountPhone").getVisibility());
    }

    @Test
    public void changePasswordUpdatesServerSavedPasswordAndUserList() {
        String name = login();
        AccountCenterActivity centre = openCentre().get();
        click(centre, "tvCkAccountPassword");
        ModifyPasswordActivity modify = next(centre, ModifyPasswordActivity.class);
        type(modify, "etCkAccountPasswordOld", PW);
        type(modify, "etCkAccountPasswordNew", "newpass99");
        click(modify, "btnCkAccountConfirm");
        AppRunner.waitFor("change answer", modify::isFinishing);

        toast("ck_account_center_modify_password_title_success");
        // The server keeps only the MD5 of the password, compared here without regard to case.
        assertTrue(MD5.md5("newpass99").equalsIgnoreCase((String) AppRunner.server().account(name).get("passwordMd5")));
        // The saved user list holds each name followed by ":;", here just this one account.
        assertEquals(name + ":;", SPUtil.getString(modify, "ckaccount_user_list", ""));
        AccountLoginJobsTest.noPasswordKept(modify, "newpass99");
    }

    @Test
    public void unbindEmailChecksPasswordSendsCodeAndUnbinds() {
        String name = login();
        CKServer server = AppRunner.server();
        final String email = name + "@mail.example";
        bindOnServer(name, email);
        AccountCenterActivity centre = openCentre().get();
        click(centre, "tvCkAccountEmail");
        UnBindEmailOneActivity one = next(centre, UnBindEmailOneActivity.class);

        type(one, "etCkAccountPassword", PW);
        click(one, "btnCkAccountConfirm"); // the server checks the password
        // Only after the server accepted the password does the first screen start the second, so
        // the wait ends on that start.
        AppRunner.waitFor("password check", () -> shadowOf(one).peekNextStartedActivity() != null);
        Intent toTwo = started(one, UnBindEmailTwoActivity.class);
        UnBindEmailTwoActivity two = Robolectric.buildActivity(UnBindEmailTwoActivity.class, toTwo).setup().get();
        // The second screen shows the bound e-mail in its username view.
        assertEquals(email, text(two, "tvCkAccountUsername"));
        click(two, "btnCkAccountSendEmail");
        AppRunner.waitFor("e-mail code", () -> server.lastCode(email) != null);
        type(two, "etCkAccountEmailCode", server.lastCode(email));
        click(two, "btnCkAccountConfirm");
        AppRunner.waitFor("unbind answer", two::isFinishing);

        toast("ck_account_center_unbind_emial_success");
        // Unbinding leaves the server account's e-mail empty.
        assertEquals("", server.account(name).get("email"));
        assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
        // The first screen finishes when the second returns RESULT_OK; the result is handed back
        // by hand since Robolectric only records it.
        shadowOf(one).receiveResult(toTwo, Activity.RESULT_OK, null);
        assertTrue(one.isFinishing());
    }

    @Test
    public void logoutTellsGameAndEndsServerSession() {
        final String name = login();
        final String token = SPUtil.getToken(AppActivity.app);
        AccountCenterActivity centre = openCentre().get();

        click(centre, "btnCkAccountLongout");

        assertEquals(1, AppRunner.sentToJs(PlatformHelper.CK_LOGOUT).size());
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK_LOGOUT).get(0).contains("logout_success"));
        assertTrue(centre.isFinishing());
        // The token is cleared on the device at once.
        assertEquals("", SPUtil.getToken(centre));
        // The old token is tried again until the server answers 2006, the code the centre shows
        // for an ended session, so the server's logout may trail the click.
        AppRunner.waitFor("server logout", () -> answer(cb -> ApiClient.getBindEmail(name, token, cb)) == 2006);
    }
}
