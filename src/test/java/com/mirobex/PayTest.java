/*
 * Covers the two payment paths that Pay chooses between, and the error results the game receives.
 * Web payments are watched through RecordingWebView, which keeps the URL posted. Google Play
 * payments run against PlayStoreBilling, bound as the billing service and signing purchases with
 * the private half of a test RSA pair whose public half goes into the order. googlePay sets pay
 * type 2 on the server, answers the store's purchase screen if one starts and returns the JSON the
 * game got.
 */
package com.mirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.mirobex.activity.PayActivity;
import com.mirobex.activity.googlePayActivity;
import com.mirobex.api.OrderInfo;
import com.mirobex.tools.Utility;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.PlatformServer;
import standin.PlayStoreBilling;

/** The web and Google Play payments, and how their failures reach the game. */
@Config(shadows = PayTest.RecordingWebView.class)
public class PayTest extends SdkTest {

    /**
     * Replaces WebView.postUrl, so no page loads and the last URL posted is kept for the test to
     * read.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url;
        }
    }

    /**
     * One key pair serves the whole class; an order that carries another pair's public key fails
     * the signature check.
     */
    private static final KeyPair KEYS = keys();
    private PlayStoreBilling store;

    private static KeyPair keys() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static OrderInfo order(int appId, String serverId, KeyPair keys) {
        OrderInfo order = new OrderInfo();
        order.setAppId(appId);
        order.setServerId(serverId);
        order.setUid("u" + appId);
        order.setAccount("0.99");
        order.setCurrency("USD");
        order.setQuantity("1");
        order.setGameOrderId("game-" + appId);
        order.setSku("gems");
        // The public key goes into the order as unwrapped Base64 of its encoded form, so the SDK
        // can check the store's signatures against it.
        order.setBase64Code(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        return order;
    }

    private <T extends Activity> T pay(int appId, OrderInfo order, Class<T> screen) throws Exception {
        initSdk(appId).Pay(game, order);
        // Pay works in the background before starting a screen, so the test waits for that start.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return open(game, screen);
    }

    private void installStore(boolean paying) {
        // Registers PlayStoreBilling as the service the billing bind intent resolves to, so
        // binding reaches it; setPaying decides whether a purchase goes through.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        store = new PlayStoreBilling(RuntimeEnvironment.getApplication(), KEYS.getPrivate());
        store.setPaying(paying);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), store);
    }

    /** Runs a Google Play payment; the store's purchase screen answers when asked. */
    private JSONObject googlePay(int appId, KeyPair keys) throws Exception {
        PlatformServer.setPayType(appId, 2);
        googlePayActivity pay = pay(appId, order(appId, "1", keys), googlePayActivity.class);
        // Either the purchase screen starts or the payment ends early, for example with no store
        // installed, so the screen is answered only when no result has come yet.
        waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null || calls.pay != null);
        if (calls.pay == null) {
            Intent screen = shadowOf(pay).getNextStartedActivity();
            shadowOf(pay).receiveResult(screen, Activity.RESULT_OK, screen);
        }
        waitFor(() -> calls.pay != null && pay.isFinishing());
        return new JSONObject(calls.pay);
    }

    @Test
    public void webPaymentPostsTheSignedAddressAndHandsOnThePagesResult() throws Exception {
        OrderInfo order = order(501, "1", KEYS);
        PayActivity pay = pay(501, order, PayActivity.class);
        // The expected sign is the MD5 of appId, serverId, uid and amount run together, with a
        // fixed text after: 501, 1, u501 and 0.99 give "5011u5010.99" and then that text.
        String sign = Utility.encodeMD5("5011u5010.99SIGN_SALT_PLACEHOLDER");
        assertTrue(RecordingWebView.posted.startsWith("http://mobile.platform.example/mobile/payment/?appId=501&serverId=1&uid=u501"));
        assertTrue(RecordingWebView.posted.endsWith("&sign=" + sign));

        // The page's JavaScript bridge is registered as "wst"; calling its onPayDone as the page
        // would hands the JSON to the game and closes the screen.
        Object page = shadowOf((WebView) view(pay, "pay_webView")).getJavascriptInterface("wst");
        Method onPayDone = page.getClass().getMethod("onPayDone", String.class);
        onPayDone.setAccessible(true);
        onPayDone.invoke(page, "{\"result\":\"ok\",\"orderId\":\"W501\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("W501", new JSONObject(calls.pay).getString("orderId"));
        assertTrue(pay.isFinishing());
        assertTrue(logged("AppsFlyer", "trackEvent af_purchase"));
    }

    @Test
    public void leavingTheWebPaymentAsksThenGivesTheCancelledResult() throws Exception {
        PayActivity pay = pay(502, order(502, "1", KEYS), PayActivity.class);
        // The back control asks first: the negative button stays on the page, and the positive one
        // gives the game an error result with the cancel message.
        view(pay, "pay_back_layout").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());
        view(pay, "pay_back_layout").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject result = new JSONObject(calls.pay);
        assertEquals("error", result.getString("result"));
        assertEquals("By user cancelled recharge", result.getString("msg"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void googlePlayPaymentIsPostedToTheServerConsumedAndReportedOk() throws Exception {
        installStore(true);
        JSONObject result = googlePay(503, KEYS);
        assertEquals("ok", result.getString("result"));
        assertEquals("game-503", result.getString("gameOrderId"));
        // A paid store purchase is posted to the server, which marks the order paid, and is then
        // consumed, leaving the store's owned list empty.
        assertTrue(PlatformServer.isPaid(result.getString("orderId")));
        assertTrue(store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        assertTrue(logged("AppsFlyer", "trackEvent af_purchase"));
    }

    @Test
    public void googlePlayFailuresGiveTheGameAnErrorResult() throws Exception {
        // With no store installed, setup fails and the game gets the google_init_isFailure
        // message.
        JSONObject noStore = googlePay(504, KEYS);
        assertEquals("error", noStore.getString("result"));
        assertEquals(string("google_init_isFailure"), noStore.getString("msg"));

        installStore(false);
        calls.pay = null;
        // A store that does not pay gives an error and leaves the order unpaid.
        JSONObject cancelled = googlePay(505, KEYS);
        assertEquals("error", cancelled.getString("result"));
        assertFalse(PlatformServer.isPaid(cancelled.optString("orderId")));

        store.setPaying(true);
        // An earlier unconsumed purchase of the same SKU makes the new buy fail, yet the owned
        // list ends empty, so the old purchase has been consumed.
        store.getBuyIntent(3, game.getPackageName(), "gems", "inapp", "an earlier purchase, not consumed");
        calls.pay = null;
        JSONObject owned = googlePay(506, KEYS);
        assertEquals("error", owned.getString("result"));
        assertTrue(store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

        calls.pay = null;
        // A fresh key pair in the order does not match the store's signing key, so the purchase
        // fails verification and is not paid.
        JSONObject forged = googlePay(507, keys());
        assertEquals("error", forged.getString("result"));
        assertEquals("Signature verification failed", forged.getString("msg"));
        assertFalse(PlatformServer.isPaid(forged.getString("orderId")));
    }

    @Test
    public void anOrderTheServerCannotBuildOrAMissingPayTypeGivesTheBuildOrderFailure() throws Exception {
        PlatformServer.setPayType(508, 2);
        // Server id "1 2" makes the order build fail, and so does pay type 0; both give the result
        // "SZ build order failure".
        initSdk(508).Pay(game, order(508, "1 2", KEYS));
        waitFor(() -> calls.pay != null);
        JSONObject result = new JSONObject(calls.pay);
        assertEquals("SZ build order failure", result.getString("result"));
        assertEquals(string("ShaZam_build_order_Failure"), result.getString("msg"));

        calls.pay = null;
        PlatformServer.setPayType(508, 0);
        initSdk(508).Pay(game, order(508, "1", KEYS));
        waitFor(() -> calls.pay != null);
        assertEquals("SZ build order failure", new JSONObject(calls.pay).getString("result"));
    }
}
