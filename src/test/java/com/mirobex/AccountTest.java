/*
 * Drives the account screens with Robolectric. Each test starts the SDK login under its own app
 * id, clicks through to the account, register or forgotten-password screen, and fills its fields.
 * It then checks field errors, toasts, the values the game callback got in calls, kept preferences
 * and the last request PlatformServer saw. The register helper creates an account by a direct GET
 * when a test needs one to exist already.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.shazamsdk.BaseActivity;
import com.mirobex.activity.ForgetPwdActivity;
import com.mirobex.activity.GamesDomLoginActivity;
import com.mirobex.activity.LoginActivity;
import com.mirobex.activity.RegisterActivity;
import com.mirobex.tools.HttpRequest;
import com.mirobex.tools.PUtils;
import com.mirobex.tools.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Account login, registration and the forgotten password, with their field checks. */
public class AccountTest extends SdkTest {

    private LoginActivity login;

    /**
     * Starts login for the app id, opens the login screen, clicks the named button and returns the
     * screen that click starts; the login screen is kept so tests can check that it closes too.
     */
    private <T extends Activity> T screen(int appId, String button, Class<T> screen) {
        initSdk(appId).Login(game);
        login = open(game, LoginActivity.class);
        view(login, button).performClick();
        return open(login, screen);
    }

    /**
     * Finds the field by its id name, sets its text and returns it, so its error or text can be
     * read later.
     */
    private static EditText field(Activity screen, String id, String text) {
        EditText field = (EditText) view(screen, id);
        field.setText(text);
        return field;
    }

    private static void register(String name, String password) {
        // Creates the account on the server directly, with the password sent as its MD5 hex
        // digest, so a later login has an existing account to sign in to.
        HttpRequest.sendGet("http://mobile.platform.example/mobile/reg/", "uname=" + name + "&passwd=" + Utility.encodeMD5(password));
    }

    @Test
    public void accountLoginSignsInSavesTheUserAndClosesTheScreens() throws Exception {
        register("p301@mail.example", "secret301");
        GamesDomLoginActivity screen = screen(301, "btn_login", GamesDomLoginActivity.class);
        field(screen, "mr_account", "p301@mail.example");
        field(screen, "mr_pwd", "secret301");
        view(screen, "btn_playgame").performClick();
        // The login finishes in the background, so the test waits until the screen is finishing
        // before it checks the results.
        waitFor(screen::isFinishing);
        assertEquals("p301@mail.example", calls.uname);
        assertEquals("", PUtils.getString(screen, "pwd", ""));
        // The login must have reached the server as a POST over https.
        assertEquals("POST https", PlatformServer.lastRequest("/mobile/login/"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountLoginChecksItsFieldsAndClearsARefusedPassword() throws Exception {
        GamesDomLoginActivity screen = screen(302, "btn_login", GamesDomLoginActivity.class);
        EditText account = field(screen, "mr_account", "not-an-email");
        view(screen, "btn_playgame").performClick();
        // A text without the email form sets the account field's error.
        assertEquals(string("nn_account_info_correctly"), account.getError().toString());
        account.setText("p302@mail.example");
        EditText pwd = field(screen, "mr_pwd", "");
        view(screen, "btn_playgame").performClick();
        assertEquals(string("nn_pwd_info"), pwd.getError().toString());
        // This password has 21 characters, one more than the 20 the password rule allows, so the
        // length error appears.
        pwd.setText("a23456789012345678901");
        view(screen, "btn_playgame").performClick();
        assertEquals(string("nnsdk_passworderrmsg"), pwd.getError().toString());

        // A well-formed but wrong password reaches the server; the refused login shows the
        // Login_error toast, empties the password field and gives the game no uid.
        pwd.setText("wrong302");
        view(screen, "btn_playgame").performClick();
        waitFor(() -> string("Login_error").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pwd.getText().toString());
        assertNull(calls.uid);
    }

    @Test
    public void registerCreatesTheAccountSavesItAndClosesTheScreens() throws Exception {
        RegisterActivity screen = screen(303, "btn_register", RegisterActivity.class);
        field(screen, "mr_account", "p303@mail.example");
        field(screen, "mr_pwd", "abc303");
        field(screen, "mr_pwd_agin", "abc303");
        view(screen, "btn_playgame").performClick();
        waitFor(screen::isFinishing);
        assertEquals("p303@mail.example", calls.uname);
        assertEquals("p303@mail.example", PUtils.getString(screen, "uname", ""));
        assertEquals("", PUtils.getString(screen, "pwd", ""));
        assertEquals("POST https", PlatformServer.lastRequest("/mobile/reg/"));
        assertTrue(login.isFinishing());
        assertTrue(logged("AppsFlyer", "af_complete_registration"));
    }

    @Test
    public void registerChecksFieldsTermsAndShowsTheServersError() throws Exception {
        // The account is created first, so registering the same name again is refused with
        // error007.
        register("p304@mail.example", "abc304");
        RegisterActivity screen = screen(304, "btn_register", RegisterActivity.class);
        EditText account = field(screen, "mr_account", "p304.mail.example");
        view(screen, "btn_playgame").performClick();
        assertEquals(string("nn_account_info_correctly_re"), account.getError().toString());
        account.setText("p304@mail.example");
        // Three characters are under the 6-character minimum, so the nnsdk_editnewpwd_reg error
        // appears.
        EditText pwd = field(screen, "mr_pwd", "abc");
        view(screen, "btn_playgame").performClick();
        assertEquals(string("nnsdk_editnewpwd_reg"), pwd.getError().toString());
        pwd.setText("abc304");
        EditText repeat = field(screen, "mr_pwd_agin", "abc305");
        view(screen, "btn_playgame").performClick();
        assertEquals(string("nnsdk_pwdnotmatcherrmsg"), repeat.getError().toString());
        // A mismatch also empties the first password field, so it is filled again below.
        assertEquals("", pwd.getText().toString());

        pwd.setText("abc304");
        repeat.setText("abc304");
        // With ib_check clicked once, a send shows no toast. Clicking ib_check again lets the send
        // reach the server, whose refusal of the taken name shows error007 and keeps the screen
        // open.
        view(screen, "ib_check").performClick();
        view(screen, "btn_playgame").performClick();
        assertNull(ShadowToast.getLatestToast());
        view(screen, "ib_check").performClick();
        view(screen, "btn_playgame").performClick();
        waitFor(() -> string("error007").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        view(screen, "tv_privacy").performClick();
        // The register screen's privacy text opens the platform's English privacy page in a
        // browser.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://mobile.platform.example/privacy/en", browser.getDataString());
    }

    @Test
    public void errorNumbersMapToTheirMessages() {
        BaseActivity screen = screen(305, "btn_register", RegisterActivity.class);
        // Numbers 1 to 7 map to the strings error001 to error007; each name is "error00" followed
        // by the number.
        for (int num = 1; num <= 7; num++) {
            assertEquals(string("error00" + num), screen.getErrorInfo(num));
        }
    }

    @Test
    public void forgottenPasswordAsksTheServerAndShowsItsAnswer() throws Exception {
        register("p306@mail.example", "abc306");
        GamesDomLoginActivity account = screen(306, "btn_login", GamesDomLoginActivity.class);
        view(account, "tv_forgetpwd").performClick();
        ForgetPwdActivity screen = open(account, ForgetPwdActivity.class);
        field(screen, "mr_account", "p306@mail.example");
        view(screen, "btn_send").performClick();
        // The server's answer is shown as a toast that names the address.
        waitFor(() -> "A new password has been sent to p306@mail.example".equals(ShadowToast.getTextOfLatestToast()));
    }
}
