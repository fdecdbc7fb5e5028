/*
 * Stand-in for Facebook's Android SDK: set-up calls are only logged under the tag "Facebook",
 * written for running the SDK without Facebook's app and servers.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "Facebook";

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize");
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }
}
