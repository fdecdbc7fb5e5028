/*
 * Covers LoginActivity's layout and its guest, Facebook and Google logins. Each test starts login
 * under its own app id and acts on the screen; Facebook and Google answers are fed in through
 * onActivityResult. The tests check the values the game callback got in calls, kept preferences,
 * logged tracking events and the requests PlatformServer saw. tipDialog waits past progress
 * dialogs for the first other alert.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.mirobex.activity.GamesDomLoginActivity;
import com.mirobex.activity.LoginActivity;
import com.mirobex.api.ShaZamAPI;
import com.mirobex.tools.PUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The login screen and its guest, Facebook and Google logins. */
public class LoginTest extends SdkTest {

    private LoginActivity login(int appId) {
        initSdk(appId).Login(game);
        return open(game, LoginActivity.class);
    }

    /**
     * Progress dialogs count as alert dialogs too, so they are skipped until the guest tip
     * appears.
     */
    private static AlertDialog tipDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loginOpensTheScreenWithItsControlsInsideThePanel() {
        LoginActivity login = login(201);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = view(login, "ll_login");
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // Each control must have a height and end above the panel's bottom edge, so none spills
        // out of ll_login.
        int bottom = at[1] + panel.getHeight();
        for (String id : new String[] {"ib_close", "btn_login", "btn_register", "sign_in_button",
                "facebook_login_Button", "sign_cuest", "tv_privacy"}) {
            View control = view(login, id);
            control.getLocationInWindow(at);
            assertTrue(id, control.getHeight() > 0 && at[1] + control.getHeight() <= bottom);
        }
        assertTrue(view(login, "sign_cuest") instanceof Button);
    }

    @Test
    public void guestRegistersOnceThenChecksTheKeptName() throws Exception {
        LoginActivity login = login(202);
        view(login, "sign_cuest").performClick();
        AlertDialog tip = tipDialog();
        // The first guest login creates and keeps a name starting with "guest" and a password, and
        // tells the game nothing until the tip is confirmed.
        String guest = PUtils.getString(login, "GuestUname", "");
        assertTrue(guest.startsWith("guest"));
        assertFalse(PUtils.getString(login, "GuestPwd", "").isEmpty());
        assertNull(calls.uname);
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(login::isFinishing);
        assertEquals(guest, calls.uname);

        // The second guest login reuses the kept name, and its check request must carry no key
        // parameter.
        calls.uname = null;
        ShadowAlertDialog.reset();
        login = login(202);
        view(login, "sign_cuest").performClick();
        tipDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> guest.equals(calls.uname));
        assertFalse(PlatformServer.lastRequest("/mobile/checkid/").contains("key="));
        assertTrue(logged("AppsFlyer", "af_login"));
    }

    @Test
    public void facebookAnswerLogsInAndCancelOrErrorKeepTheScreen() throws Exception {
        LoginActivity login = login(203);
        view(login, "facebook_login_Button").performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", request.intent.getAction());

        // A cancel does nothing, and an error with no active network shows the network toast;
        // neither one logs in or closes the screen.
        login.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        login.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals("check the network connection!", ShadowToast.getTextOfLatestToast());
        assertNull(calls.uid);
        assertFalse(login.isFinishing());

        // A user id with a token logs in as that id, keeps login_type 1 and logs the Facebook
        // registration event.
        login.onActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-203").putExtra("access_token", "token"));
        waitFor(login::isFinishing);
        assertEquals("fb-203", calls.uname);
        assertEquals(1, PUtils.getInt(login, "login_type", 0));
        assertTrue(logged("AppEventsLogger", "Register from Facebook"));
    }

    @Test
    public void googleSignInAsksForAnAccountThenLogsInWithIt() throws Exception {
        LoginActivity login = login(204);
        view(login, "sign_in_button").performClick();
        waitFor(() -> shadowOf(login).getLastIntentSenderRequest() != null);
        // 9001 is the request code the Google sign-in request is sent with, and onActivityResult
        // is answered with the same code.
        assertEquals(9001, shadowOf(login).getLastIntentSenderRequest().requestCode);
        assertNull(calls.uid);

        AccountManager accounts = AccountManager.get(login);
        // The Google login takes the device's Google account, so adding one before answering makes
        // its name the user, kept with login_type 3.
        shadowOf(accounts).addAccount(new Account("player@mail.example", "com.google"));
        login.onActivityResult(9001, Activity.RESULT_OK, null);
        waitFor(login::isFinishing);
        assertEquals("player@mail.example", calls.uname);
        assertEquals(3, PUtils.getInt(login, "login_type", 0));
    }

    @Test
    public void privacyLinkOpensTheBrowser() {
        LoginActivity login = login(205);
        view(login, "tv_privacy").performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The login screen's privacy link points to a different host than the register screen's
        // link.
        assertEquals("http://mobile.sdkhost.example/privacy/en", browser.getDataString());
    }

    @Test
    public void closeFinishesEverySdkScreen() {
        LoginActivity login = login(206);
        view(login, "btn_login").performClick();
        GamesDomLoginActivity account = open(login, GamesDomLoginActivity.class);
        // Closing the account screen also finishes the login screen beneath it, and the API's
        // CloseActivity closes an open login screen.
        view(account, "ib_close").performClick();
        assertTrue(login.isFinishing());
        assertTrue(account.isFinishing());

        login = login(206);
        ShaZamAPI.getInstance().CloseActivity();
        assertTrue(login.isFinishing());
    }
}
