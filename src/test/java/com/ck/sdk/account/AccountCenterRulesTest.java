/*
 * Checks the refusals of the account-centre screens: bad input stopped before any request, and
 * server errors shown as toasts with nothing changed on the server or on the device. Each test
 * logs in through AccountCenterJobsTest's login() and then builds a screen directly with
 * Robolectric, without an intent from the centre. Where the server does the refusing, the test
 * waits for the toast because the answer comes later; local refusals are checked right after the
 * click.
 */
package com.ck.sdk.account;

import static com.ck.sdk.account.AccountCenterJobsTest.PW;
import static com.ck.sdk.account.AccountCenterJobsTest.click;
import static com.ck.sdk.account.AccountCenterJobsTest.login;
import static com.ck.sdk.account.AccountCenterJobsTest.text;
import static com.ck.sdk.account.AccountCenterJobsTest.toast;
import static com.ck.sdk.account.AccountCenterJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ck.sdk.account.activity.AccountCenterActivity;
import com.ck.sdk.account.activity.BindEmailActivity;
import com.ck.sdk.account.activity.BindPhoneActivity;
import com.ck.sdk.account.activity.ModifyPasswordActivity;
import com.ck.sdk.account.activity.UnBindEmailOneActivity;
import com.ck.sdk.account.activity.UnBindEmailTwoActivity;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks and error paths the account-centre screens (jobs 8-12) rest on, each screen built as the centre starts it. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterRulesTest {

    @Test
    public void bindScreensRefuseBadPhoneAndWrongCode() {
        String name = login();
        CKServer server = AppRunner.server();
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // Eleven digits, yet refused by the screen's phone format check, so no code is sent for
        // it.
        type(phone, "etCkAccountEmail", "12345678901");
        click(phone, "btnCkAccountSendEmail");
        toast("ck_account_center_phone_format_incorrect");
        assertNull(server.lastCode("12345678901"));

        final String email = name + "@mail.example";
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        type(bind, "etCkAccountEmail", email);
        click(bind, "btnCkAccountSendEmail");
        AppRunner.waitFor("e-mail code", () -> server.lastCode(email) != null);
        // Picks a code sure to differ from the one sent: 222222 when the real code is 111111, else
        // 111111.
        type(bind, "etCkAccountEmailCode", server.lastCode(email).equals("111111") ? "222222" : "111111");
        click(bind, "btnCkAccountConfirm");
        // showedToast matches any toast shown so far, not only the newest.
        AppRunner.waitFor("error toast", () -> ShadowToast.showedToast(
                AccountCenterJobsTest.str("ck_account_error_2004")));
        assertFalse(bind.isFinishing());
        // A wrong code binds nothing, on the server or on the device.
        assertEquals("", server.account(name).get("email"));
        assertEquals("", SPUtil.getEmail(bind));
    }

    @Test
    public void changePasswordChecksNewLocallyAndOldOnServer() {
        String name = login();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // Both fields are still empty here.
        click(modify, "btnCkAccountConfirm");
        toast("ck_account_info_empty");
        type(modify, "etCkAccountPasswordOld", PW);
        // Six characters, but holding ":" and ";", which the format check refuses.
        type(modify, "etCkAccountPasswordNew", "ab:;12");
        click(modify, "btnCkAccountConfirm");
        toast("ck_account_modify_password_format_incorrect");
        // A new password equal to the old one is refused before any request.
        type(modify, "etCkAccountPasswordNew", PW);
        click(modify, "btnCkAccountConfirm");
        toast("ck_account_modify_password_old_new_same");

        // A wrong old password passes the local checks and is refused by the server, leaving the
        // stored MD5 as it was.
        type(modify, "etCkAccountPasswordOld", "wrong123");
        type(modify, "etCkAccountPasswordNew", "newpass99");
        click(modify, "btnCkAccountConfirm");
        AppRunner.waitFor("error toast", () -> ShadowToast.showedToast(
                AccountCenterJobsTest.str("ck_account_error_2001")));
        assertFalse(modify.isFinishing());
        assertTrue(MD5.md5(PW).equalsIgnoreCase((String) AppRunner.server().account(name).get("passwordMd5")));
    }

    @Test
    public void unbindScreensRefuseEmptyOrWrongPasswordAndEmptyCode() {
        login();
        UnBindEmailOneActivity one = Robolectric.buildActivity(UnBindEmailOneActivity.class).setup().get();
        click(one, "btnCkAccountConfirm");
        toast("ck_account_center_modify_password_title_empty");
        // The MD5 of the password is not the password: the server refuses it and no second screen
        // starts.
        type(one, "etCkAccountPassword", MD5.md5(PW));
        click(one, "btnCkAccountConfirm");
        AppRunner.waitFor("refusal", () -> ShadowToast.showedToast(
                AccountCenterJobsTest.str("ck_account_modify_password_incorrect")));
        assertNull(shadowOf(one).getNextStartedActivity());

        UnBindEmailTwoActivity two = Robolectric.buildActivity(UnBindEmailTwoActivity.class).setup().get();
        // Confirm with no code is refused locally and the screen stays open.
        click(two, "btnCkAccountConfirm");
        toast("ck_account_get_Verification_empty");
        assertFalse(two.isFinishing());
    }

    @Test
    public void centreShowsServerErrorForEndedSession() {
        login();
        // A token the server does not know makes the centre's request fail with 2006, shown as a
        // toast, and the e-mail entry keeps its bind label.
        SPUtil.setToken(AppActivity.app, "ended-session");
        AccountCenterActivity centre = AccountCenterJobsTest.openCentre().get();
        toast("ck_account_error_2006");
        assertEquals(AccountCenterJobsTest.str("ck_account_center_bind_emial"), text(centre, "tvCkAccountEmail"));
    }
}
