/*
 * Reads the device's ANDROID_ID on the calling thread, then sends it with the app id as a GET to
 * the install-count address on a new thread, so the network call does not run on the caller's
 * thread; the answer is only logged.
 */
package com.mirobex.tools;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.mirobex.api.ConstantInfo;

public class DeviceIdUtil {

    /** Reports the install, with the app id and the device's id, in the background. */
    public static void sendInstallNum(Context context, final int appId) {
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpRequest.sendGet(ConstantInfo.URL_INSTALLNUM,
                        DeleteSpaceUitl.getDeleteSpaceString("appId=" + appId + "&deviceId=" + deviceId));
                // The result is "" when the request fails, since HttpRequest gives that on any
                // error or non-200 status.
                Log.e("DeviceIdUtil", "installNum result:>>>" + result);
            }
        }).start();
    }
}
