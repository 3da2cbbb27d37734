/*
 * Drives the CK account login flows against the test server, from the game's CK_LOGIN message to
 * the result the app sends back to the game. launch() sets the server and app fields each test
 * uses. Each test seeds server accounts and saved users before ckLogin(), since what is saved
 * decides which dialog opens. Helpers find the newest showing dialog of a type, click its views
 * and wait for toasts or the login result. Each test then checks the message sent to the game, the
 * server's account and what stays in the app's preferences. post() sets up server state over plain
 * HTTP where no dialog does it.
 */
package com.ck.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.account.widget.BindIdCardDialog;
import com.ck.sdk.account.widget.BindIdCardTipDialog;
import com.ck.sdk.account.widget.ForgetPasswordDialog;
import com.ck.sdk.account.widget.LoginDialog;
import com.ck.sdk.account.widget.ModifyPasswordDialog;
import com.ck.sdk.account.widget.RegisterDialog;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;

import org.cocos2dx.javascript.PlatformHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Jobs 2-5: CK account login, quick register, forgotten password, real-name check, from the game's CK_LOGIN. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginJobsTest {

    private Activity app;
    private CKServer server;

    private void launch() {
        server = AppRunner.server();
        app = AppRunner.launch().get();
        // Idle so start-up work has run before a test seeds or sends anything.
        AppRunner.idle();
    }

    /** A user saved the way a finished login leaves it: the SDK's USER_ID and the account's username. */
    private void savedUser(String name) {
        // The SDK's USER_ID and the account's username are kept by two different SPUtil classes,
        // and both are set.
        com.ck.sdk.utils.files.SPUtil.setString(app, "USER_ID", name);
        SPUtil.setUsername(app, name);
    }

    /** What the SDK keeps on the device holds no password. */
    static void noPasswordKept(android.content.Context app, String password) {
        // Turns every value in the ck_sdk_sp preferences into one string, so the password must not
        // appear anywhere in them.
        assertFalse(app.getSharedPreferences("ck_sdk_sp", 0).getAll().toString().contains(password));
    }

    private void ckLogin() {
        PlatformHelper.sendToSDK(PlatformHelper.CK_LOGIN, "{}");
        AppRunner.idle();
    }

    /** The newest showing dialog of this class. */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog, skipping ones already dismissed; null when none
        // of the type is showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    private void waitShown(final Class<? extends Dialog> type) {
        AppRunner.waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shown(type) != null;
            }
        });
    }

    private TextView view(Dialog d, String id) {
        // EditText is a TextView, so one cast serves both labels and input fields.
        return (TextView) d.findViewById(ResourceUtils.getId(app, id));
    }

    private void click(Dialog d, String id) {
        d.findViewById(ResourceUtils.getId(app, id)).performClick();
        // Idle so the click's posted work has run before the test looks.
        AppRunner.idle();
    }

    private void waitToast(final String text) {
        AppRunner.waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitLoginSent() {
        AppRunner.waitFor("login result to the game", new Callable<Boolean>() {
            public Boolean call() {
                return !AppRunner.sentToJs(PlatformHelper.CK_LOGIN).isEmpty();
            }
        });
    }

    private String loginSent() {
        // Exactly one login result must have gone to the game.
        assertEquals(1, AppRunner.sentToJs(PlatformHelper.CK_LOGIN).size());
        return AppRunner.sentToJs(PlatformHelper.CK_LOGIN).get(0);
    }

    @Test
    public void job2_savedUserLogsInWithRightPasswordOnly() {
        launch();
        server.addAccount("job2user", "goodpass1");
        savedUser("job2user");
        ckLogin();
        LoginDialog login = shown(LoginDialog.class);
        assertEquals("job2user", view(login, "etCkAccountLoginUsername").getText().toString());

        view(login, "etCkAccountLoginPassword").setText("wrongpass1");
        click(login, "btnCkAccountPlayGame");
        // A wrong password gets this toast, keeps the dialog open and sends nothing to the game.
        waitToast("用户名或密码错误");
        assertTrue(login.isShowing());
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK_LOGIN).isEmpty());

        view(login, "etCkAccountLoginPassword").setText("goodpass1");
        click(login, "btnCkAccountPlayGame");
        waitLoginSent();
        String token = SPUtil.getToken(app);
        // The token saved on login is 32 lowercase hex digits.
        assertTrue(token.matches("[0-9a-f]{32}"));
        // The result to the game carries JSON inside a string, so its quotes appear escaped as \".
        assertTrue(loginSent(), loginSent().contains("\\\"uid\\\":\\\"job2user\\\",\\\"token\\\":\\\"" + token));
        assertTrue(!login.isShowing());
        assertEquals("job2user", com.ck.sdk.utils.files.SPUtil.getString(app, "USER_ID", null));
        // The user list stores each name followed by ":;".
        assertEquals("job2user:;", SPUtil.getString(app, "ckaccount_user_list", ""));
        noPasswordKept(app, "goodpass1");

        ckLogin(); // next login: the saved account fills the dialog, the password is typed again
        login = shown(LoginDialog.class);
        assertEquals("job2user", view(login, "etCkAccountLoginUsername").getText().toString());
        assertEquals("", view(login, "etCkAccountLoginPassword").getText().toString());
    }

    @Test
    public void job3_quickRegisterWhenNoUserSaved() {
        launch();
        ckLogin();
        // With no USER_ID saved, CK_LOGIN opens the register form instead of the login dialog.
        final RegisterDialog reg = shown(RegisterDialog.class);
        assertNotNull(reg);
        // The form gets a proposed name and password after the dialog shows, so the test waits for
        // the password field.
        AppRunner.waitFor("proposed name", new Callable<Boolean>() {
            public Boolean call() {
                return view(reg, "etCkAccountPassword").getText().length() > 0;
            }
        });
        String name = view(reg, "etCkAccountUser").getText().toString();
        String password = view(reg, "etCkAccountPassword").getText().toString();
        // Proposed names are "ck" followed by six digits.
        assertTrue(name.matches("ck\\d{6}"));

        view(reg, "etCkAccountUser").setText("");
        click(reg, "btnCkAccountRegister");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        view(reg, "etCkAccountUser").setText(name);
        // Three characters, one of them ":", break the 6 to 20 letters-or-digits rule the toast
        // states, and no account is made.
        view(reg, "etCkAccountPassword").setText("a:b");
        click(reg, "btnCkAccountRegister");
        assertEquals("密码须为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        assertNull(server.account(name));

        view(reg, "etCkAccountPassword").setText(password);
        click(reg, "btnCkAccountRegister");
        waitLoginSent();
        assertTrue(loginSent().contains("\\\"uid\\\":\\\"" + name + "\\\""));
        // The server stores the MD5 of the password the form proposed.
        assertEquals(MD5.md5(password), server.account(name).get("passwordMd5"));
        assertTrue(!reg.isShowing());
        assertEquals(name, com.ck.sdk.utils.files.SPUtil.getString(app, "USER_ID", null));
        assertEquals(name + ":;", SPUtil.getString(app, "ckaccount_user_list", ""));
        noPasswordKept(app, password);
        // Registering leaves exactly one non-empty file in the app's external Pictures folder.
        File[] pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(pictures != null && pictures.length == 1 && pictures[0].length() > 0);
    }

    @Test
    public void job3_registerFormUsableOffline() {
        launch();
        // With no active network the form must still come up, with no progress dialog left over
        // it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ckLogin();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterDialog); // no spinner left over the form
    }

    @Test
    public void job4_forgottenPasswordResetByBoundPhone() throws Exception {
        launch();
        server.addAccount("job4user", "oldpass1");
        // The regex keeps only the session's "a" value from the login answer.
        String token = post("1", "{\"user\":{\"a\":\"job4user\",\"b\":\"" + MD5.md5("oldpass1") + "\"}}")
                .replaceAll("(?s).*\"session\":\\{\"a\":\"(\\w+)\".*", "$1");
        // Asks for a code for the phone, then binds the phone to job4user with it, so the reset
        // below has a bound phone.
        post("4", "{\"user\":{\"c\":\"1\",\"e\":\"13812345678\"}}");
        post("8", "{\"user\":{\"a\":\"job4user\",\"e\":\"13812345678\"},\"verify\":{\"a\":\""
                + server.lastCode("13812345678") + "\"},\"session\":{\"a\":\"" + token + "\"}}");
        savedUser("job4user");
        ckLogin();
        // Another name in the login dialog does not matter: the forget dialog's own name field
        // decides which account is reset.
        view(shown(LoginDialog.class), "etCkAccountLoginUsername").setText("job4other");
        click(shown(LoginDialog.class), "tvCkAccountForgetPassword");
        final ForgetPasswordDialog forget = shown(ForgetPasswordDialog.class);
        view(forget, "etCkAccountUsername").setText("job4user"); // the name typed here is the one recovered
        // The captcha image loads after the dialog shows; its code is then read from the server.
        AppRunner.waitFor("captcha image", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) forget.findViewById(ResourceUtils.getId(app, "ivShowCode")))
                        .getDrawable() instanceof BitmapDrawable;
            }
        });

        view(forget, "etCkAccountVerCode").setText(server.lastImageCode());
        click(forget, "btnCkAccountConfirm");
        waitShown(ModifyPasswordDialog.class);
        ModifyPasswordDialog modify = shown(ModifyPasswordDialog.class);
        // The bound phone is shown masked, keeping its first three and last four digits.
        assertEquals("138****5678", view(modify, "tvCkAccountEmail").getText().toString());
        click(modify, "btnCkAccountSendEmail");
        AppRunner.waitFor("SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return server.lastCode("13812345678") != null;
            }
        });
        view(modify, "etCkAccountEmailCode").setText(server.lastCode("13812345678"));
        view(modify, "etCkAccountPassword").setText("newpass2");
        click(modify, "btnCkAccountConfirm");
        waitToast("密码修改成功");
        assertEquals(MD5.md5("newpass2"), server.account("job4user").get("passwordMd5"));

        // After the reset the login dialog shows again, and the new password must not be saved.
        noPasswordKept(app, "newpass2");
        LoginDialog login = shown(LoginDialog.class);
        view(login, "etCkAccountLoginPassword").setText("newpass2");
        click(login, "btnCkAccountPlayGame");
        waitLoginSent();
        assertTrue(loginSent().contains("\\\"uid\\\":\\\"job4user\\\""));
    }

    @Test
    public void job5_realNameCheckBeforeLoginResult() {
        launch();
        server.addAccount("job5user", "goodpass5");
        // This account is set on the server to need the real-name check, so the login result waits
        // for it.
        server.setAuthControl("job5user", 1);
        savedUser("job5user");
        ckLogin();
        LoginDialog login = shown(LoginDialog.class);
        view(login, "etCkAccountLoginPassword").setText("goodpass5");
        click(login, "btnCkAccountPlayGame");
        waitShown(BindIdCardTipDialog.class);
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK_LOGIN).isEmpty());

        click(shown(BindIdCardTipDialog.class), "tv_id_card_info_tips_confirm_gm");
        BindIdCardDialog bind = shown(BindIdCardDialog.class);
        view(bind, "et_bind_id_card_name").setText("张三");
        // Thirteen characters are refused locally and nothing reaches the server.
        view(bind, "et_bind_id_card_number_gm").setText("1101051949123");
        click(bind, "tv_bind_id_card_confirm_gm");
        assertEquals("请填写正确的身份证信息", ShadowToast.getTextOfLatestToast());
        assertNull(server.account("job5user").get("idCard"));

        // The 18-character ID is accepted; the server stores it and the result goes to the game
        // with userAuthStatus 1.
        view(bind, "et_bind_id_card_number_gm").setText("11010519491231002X");
        click(bind, "tv_bind_id_card_confirm_gm");
        waitLoginSent();
        assertTrue(loginSent().contains("\\\"uid\\\":\\\"job5user\\\""));
        assertTrue(loginSent().contains("\\\"userAuthStatus\\\":1"));
        assertEquals("11010519491231002X", server.account("job5user").get("idCard"));
        assertEquals("1", SPUtil.getUserAuthStatus(app));
        // The short number is the ID's first thirteen characters, so its absence also rules out
        // the full ID in any log line.
        assertFalse(org.robolectric.shadows.ShadowLog.getLogs().toString().contains("1101051949123")); // no ID in the log
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }

    /** Sets up server state over HTTP the way the app's ApiClient does: POST a JSON to /ck/user/app/<op>/0/0. */
    private String post(String op, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/ck/user/app/" + op + "/0/0")
                .openConnection();
        // setDoOutput makes HttpURLConnection send the request as a POST.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes next() return the whole body at once.
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        String answer = in.next();
        in.close();
        // Every seeding call must be answered with result 2000, the code these tests take as
        // success.
        assertTrue(answer, answer.contains("\"a\":2000"));
        return answer;
    }
}
