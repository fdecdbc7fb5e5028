/*
 * Stand-in for Facebook's Android SDK: app events are written to the log under the tag
 * "AppEventsLogger" instead of being sent, written for running the SDK without Facebook's
 * app and servers.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i(TAG, "newLogger");
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    /** Logs "logEvent name {key=value, ...}", keys in sorted order. */
    @SuppressWarnings("deprecation")
    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder text = new StringBuilder("logEvent ").append(eventName).append(" {");
        if (parameters != null) {
            String separator = "";
            for (String key : new TreeSet<String>(parameters.keySet())) {
                text.append(separator).append(key).append('=').append(parameters.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }
}
