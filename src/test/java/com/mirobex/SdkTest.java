/*
 * Shared base for Robolectric tests of the SDK singleton: the PlatformServer starts once per
 * class, and before each test the singleton is logged out and a fresh Activity plays the game.
 * Tests register the Calls recorder through initSdk, then inspect the results with waitFor, open,
 * view, string and logged.
 */
package com.mirobex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mirobex.api.ShaZamAPI;
import com.mirobex.tools.ResourceUtil;
import com.mirobex.unite.APICallBack;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;

/** A game's host activity, the platform's stand-in server and a callback that keeps what it got. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected Activity game;
    protected final Calls calls = new Calls();

    public static class Calls implements APICallBack {
        /**
         * Volatile so values written by callbacks on another thread are seen by the test thread
         * polling in waitFor; each stays null until its callback first runs.
         */
        public volatile String login, pay, uid, uname, initInfo;

        @Override
        public void onLoginFinish(String info) {
            login = info;
        }

        @Override
        public void onPayDone(String order) {
            pay = order;
        }

        @Override
        public void onUserInfos(String userId, String userInfo) {
            uid = userId;
            uname = userInfo;
        }

        @Override
        public void onSdkInited(boolean isInited, String info) {
            // For example onSdkInited(true, "init  success") stores "true init  success", the text
            // SessionTest expects.
            initInfo = isInited + " " + info;
        }
    }

    @BeforeClass
    public static void startServer() {
        PlatformServer.start();
    }

    @Before
    public void newGame() {
        // Logging out first drops the previous test's instance, so getInstance then hands back an
        // uninitialised SDK.
        ShaZamAPI.getInstance().Logout();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected ShaZamAPI initSdk(int appId) {
        ShaZamAPI.getInstance().init(game, appId, "test", "af-key", calls);
        return ShaZamAPI.getInstance();
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean reached = condition.call();
        // The condition is checked before the first round, so a condition that already holds costs
        // no wait; otherwise up to 1000 rounds of about 10 ms each run before the assertion fails.
        for (int i = 0; i < 1000 && !reached; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            reached = condition.call();
        }
        assertTrue("condition not reached", reached);
    }

    /** The screen of the given class that the activity asked to start, created and resumed. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the oldest pending start request off the shadow's queue, so repeated calls check
        // the started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected String string(String name) {
        return game.getString(ResourceUtil.getStringId(game, name));
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
