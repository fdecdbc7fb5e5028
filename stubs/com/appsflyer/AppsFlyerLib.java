/*
 * Stand-in for AppsFlyer's Android SDK: every call is written to the log under the tag
 * "AppsFlyer" instead of being sent, written for running the SDK without AppsFlyer's servers.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
        log("setAppsFlyerKey " + key);
    }

    public static void sendTracking(Context context) {
        log("sendTracking");
    }

    public static void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
        log("setUserEmails " + cryptType + " " + Arrays.toString(emails));
    }

    public static void setUseHTTPFalback(boolean useHttp) {
        log("setUseHTTPFalback " + useHttp);
    }

    /**
     * The id of this install: a UUID made on the first call and kept in the app's
     * SharedPreferences (file "appsflyer", key "uid").
     */
    public static synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        log("getAppsFlyerUID " + uid);
        return uid;
    }

    public static void onActivityResume(Activity activity) {
        log("onActivityResume " + activity.getClass().getSimpleName());
    }

    public static void onActivityPause(Activity activity) {
        log("onActivityPause " + activity.getClass().getSimpleName());
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> values) {
        log("trackEvent " + eventName + " " + values);
    }

    public static void setCustomerUserId(String userId) {
        log("setCustomerUserId " + userId);
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }
}
