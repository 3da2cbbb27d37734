/*
 * Checks the account rules the login and real-name dialogs rest on. It covers the static ID number
 * checks of BindIdCardDialog, the ID card form's local refusals, how the saved-users string is
 * read into the select list and rewritten after each login, and ApiClient's message for each
 * server code. Tests that show dialogs launch the app through AppRunner first, because the view
 * and click helpers resolve ids by name against app. Each click is followed by AppRunner.idle()
 * before the next assertion.
 */
package com.ck.sdk.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.account.widget.BindIdCardDialog;
import com.ck.sdk.account.widget.LoginDialog;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;

import org.cocos2dx.javascript.PlatformHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The rules jobs 2-5 rest on: ID number checks, the saved-users list, the error texts by server code. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Set only by tests that launch the app; the ID number test calls static checks and leaves it
     * null.
     */
    private Activity app;

    private TextView view(Dialog d, String id) {
        return (TextView) d.findViewById(ResourceUtils.getId(app, id));
    }

    private void click(Dialog d, String id) {
        d.findViewById(ResourceUtils.getId(app, id)).performClick();
        AppRunner.idle();
    }

    /**
     * verForm takes 15 or 18 characters, where the 18th may be X in either case; 16 or 19
     * characters, or a final Y, fail. verify checks the check digit: changing the last character
     * from 3 to 4, or from X to 1, fails.
     */
    @Test
    public void idNumberFormatAndCheckDigit() {
        assertTrue(BindIdCardDialog.verForm("110105194912310"));
        assertTrue(BindIdCardDialog.verForm("11010519491231002X"));
        assertTrue(BindIdCardDialog.verForm("11010519491231002x"));
        assertFalse(BindIdCardDialog.verForm("1101051949123100"));
        assertFalse(BindIdCardDialog.verForm("11010519491231002Y"));
        assertFalse(BindIdCardDialog.verForm("11010519491231002X1"));

        assertTrue(BindIdCardDialog.verify("11010519491231002X".toCharArray()));
        assertTrue(BindIdCardDialog.verify("11010519491231002x".toCharArray()));
        assertTrue(BindIdCardDialog.verify("440304199001011233".toCharArray()));
        assertFalse(BindIdCardDialog.verify("440304199001011234".toCharArray()));
        assertFalse(BindIdCardDialog.verify("110105194912310021".toCharArray()));
    }

    @Test
    public void idCardFormRefusedLocallyWhenIncomplete() {
        app = AppRunner.launch().get();
        BindIdCardDialog bind = new BindIdCardDialog(app, 2, null);
        bind.show();
        assertEquals(View.GONE, bind.findViewById(ResourceUtils.getId(app, "iv_id_card_info_tips_close_gm"))
                .getVisibility()); // control 2: the form cannot be closed
        // With only the number filled, the incomplete-information toast comes first; a
        // one-character name then gets the name-length toast, and the dialog stays open after
        // both.
        view(bind, "et_bind_id_card_number_gm").setText("11010519491231002X");
        click(bind, "tv_bind_id_card_confirm_gm");
        assertEquals("请填写完整用户的信息", ShadowToast.getTextOfLatestToast());
        view(bind, "et_bind_id_card_name").setText("张");
        click(bind, "tv_bind_id_card_confirm_gm");
        assertEquals("姓名不正确，请输入2-15位中文字符", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isShowing());
    }

    @Test
    public void savedUsersListParsedDedupedAndReordered() {
        CKServer server = AppRunner.server();
        app = AppRunner.launch().get();
        server.addAccount("rulesu3", "newpass3");
        server.addAccount("rulesnew", "newpass4");
        // USER_ID goes to the com.ck.sdk.utils.files store so that CK_LOGIN opens LoginDialog,
        // while the user list is kept by the account package's own SPUtil.
        com.ck.sdk.utils.files.SPUtil.setString(app, "USER_ID", "dup");
        // Parsed as dup (first entry), a:b with pw2 (split at the last ':'), and rulesu3; noColon
        // has no ':' and the second dup is a repeat, so both are left out of the list.
        SPUtil.setString(app, "ckaccount_user_list", "dup:first;a:b:pw2;noColon;dup:second;rulesu3:oldpass3;");
        PlatformHelper.sendToSDK(PlatformHelper.CK_LOGIN, "{}");
        AppRunner.idle();
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();

        click(login, "ivCkAccountSelect");
        ShadowAlertDialog select = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"dup", "a:b", "rulesu3"}, select.getItems());
        select.clickOnItem(1); // split at the last ':'
        assertEquals("a:b", view(login, "etCkAccountLoginUsername").getText().toString());
        assertEquals("pw2", view(login, "etCkAccountLoginPassword").getText().toString());

        login(login, "rulesu3", "newpass3", 1); // a listed user keeps its place, with no password kept
        // The rewrite also drops noColon and dup:second, and rulesu3's old password part is
        // emptied.
        assertEquals("dup:first;a:b:pw2;rulesu3:;", SPUtil.getString(app, "ckaccount_user_list", ""));
        PlatformHelper.sendToSDK(PlatformHelper.CK_LOGIN, "{}");
        AppRunner.idle();
        login(LoginDialog.INSTANCE, "rulesnew", "newpass4", 2); // a new user goes first
        assertEquals("rulesnew:;dup:first;a:b:pw2;rulesu3:;",
                SPUtil.getString(app, "ckaccount_user_list", ""));
    }

    /**
     * results is the total count of CK_LOGIN messages expected so far in the test, so the second
     * login passes 2; the wait ends when the count equals it.
     */
    private void login(LoginDialog login, String name, String password, final int results) {
        view(login, "etCkAccountLoginUsername").setText(name);
        view(login, "etCkAccountLoginPassword").setText(password);
        click(login, "btnCkAccountPlayGame");
        AppRunner.waitFor("login of " + name, new Callable<Boolean>() {
            public Boolean call() {
                return AppRunner.sentToJs(PlatformHelper.CK_LOGIN).size() == results;
            }
        });
    }

    /**
     * 2001 and 2013 share the wrong-name-or-password text, and 2000 and 2005 both get the generic
     * retry text.
     */
    @Test
    public void errorTextsByServerCode() {
        app = AppRunner.launch().get();
        assertEquals("用户名或密码错误", ApiClient.getErrorMsg(app, 2001));
        assertEquals("用户名或密码错误", ApiClient.getErrorMsg(app, 2013));
        assertEquals("该手机号已被绑定", ApiClient.getErrorMsg(app, 2016));
        assertEquals("操作过于频繁，请稍后再试", ApiClient.getErrorMsg(app, 2017));
        assertEquals("姓名与身份证号不匹配", ApiClient.getErrorMsg(app, 2020));
        assertEquals("请求失败，请稍后重试", ApiClient.getErrorMsg(app, 2005));
        assertEquals("请求失败，请稍后重试", ApiClient.getErrorMsg(app, 2000));
    }
}
