/*
 * Checks the SDK singleton's life cycle: what init reports and logs, how Login and Pay answer
 * before init, how resume, pause and events reach the logging analytics classes, and that Logout
 * leaves a new uninitialised instance. Each test uses its own app id.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mirobex.api.OrderInfo;
import com.mirobex.api.ShaZamAPI;

import org.json.JSONObject;
import org.junit.Test;

import standin.PlatformServer;

/** Init, the calls before it, session tracking, analytics events and logout. */
public class SessionTest extends SdkTest {

    @Test
    public void initGathersDeviceInfoStartsAnalyticsAndReportsTheInstall() throws Exception {
        ShaZamAPI sdk = initSdk(101);
        // The "true " prefix comes from Calls joining the flag and the info text.
        assertEquals("true init  success", calls.initInfo);
        assertTrue(sdk.basicInfo.getScreenResolution().contains("*"));
        assertTrue(logged("AppsFlyer", "setAppsFlyerKey af-key"));
        assertTrue(logged("AppsFlyer", "sendTracking"));
        assertTrue(logged("Facebook", "sdkInitialize"));
        // The install is reported asynchronously, so the test polls the server's count for app
        // 101.
        waitFor(() -> PlatformServer.installs(101) == 1);
    }

    @Test
    public void loginAndPayBeforeInitAnswerErrorsAndOpenNothing() throws Exception {
        ShaZamAPI sdk = ShaZamAPI.getInstance();
        sdk.Login(game);
        sdk.Pay(game, new OrderInfo());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(calls.login);
        // Setting the callback field directly gives the uninitialised SDK somewhere to report
        // without running init; the second Login and Pay then answer with JSON errors.
        sdk.mStarkAPICallBack = calls;
        sdk.Login(game);
        sdk.Pay(game, new OrderInfo());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("error", new JSONObject(calls.login).getString("state"));
        assertEquals("error", new JSONObject(calls.pay).getString("result"));
    }

    @Test
    public void sessionAndEventsReachTheAnalyticsStandIns() {
        ShaZamAPI sdk = initSdk(102);
        sdk.onResume(game);
        sdk.onPause(game);
        sdk.AFShare("facebook");
        sdk.AFOpenFromPushNotification("MyGame");
        sdk.AFUpdate("1.2.3");
        assertTrue(logged("AppsFlyer", "onActivityResume"));
        assertTrue(logged("AppsFlyer", "onActivityPause"));
        assertTrue(logged("AppEventsLogger", "activateApp"));
        assertTrue(logged("AppEventsLogger", "deactivateApp"));
        // The map prints in the form {key=value}, so each event shows its single parameter.
        assertTrue(logged("AppsFlyer", "trackEvent af_share {af_description=facebook}"));
        assertTrue(logged("AppsFlyer", "trackEvent af_opened_from_push_notification {af_description=MyGame}"));
        assertTrue(logged("AppsFlyer", "trackEvent af_update {af_content_id=1.2.3}"));
    }

    @Test
    public void logoutGivesAFreshUninitialisedSdk() {
        ShaZamAPI sdk = initSdk(103);
        sdk.Logout();
        ShaZamAPI fresh = ShaZamAPI.getInstance();
        // Logout replaces the singleton, so the new instance has not been initialised and its
        // Login starts no screen.
        assertNotSame(sdk, fresh);
        fresh.Login(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
