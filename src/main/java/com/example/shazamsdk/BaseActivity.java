/*
 * Gives the SDK's screens what they share. onCreate sizes a centre panel from the display, and
 * subclasses call the helpers for the progress dialog, toasts, field errors, the network check and
 * server error messages. Subclasses must call super.onCreate before laying out views, or i_width
 * and i_height are still 0.
 */
package com.example.shazamsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.mirobex.api.ConstantInfo;

/**
 * Base of every SDK screen: the centre panel's size, the progress dialog, toasts, field messages
 * and the server's error numbers.
 */
public class BaseActivity extends Activity {

    /**
     * Each subclass gets its own log tag, e.g. ForgetPwdActivity.
     */
    public String TAG = getClass().getSimpleName();
    /** Size of the screens' centre panel. */
    public int i_width;
    public int i_height;
    /**
     * Subclasses store the result of showDialog here and dismiss it themselves.
     */
    public ProgressDialog dialog = null;
    public AppEventsLogger facebookEventLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The panel follows the shorter side so it fits in either orientation: on 1080 by 1920,
        // shorter is 1080, giving 972 wide and 864 high.
        int shorter = Math.min(dm.widthPixels, dm.heightPixels);
        i_width = shorter * 9 / 10;
        i_height = shorter * 4 / 5;
        facebookEventLogger = AppEventsLogger.newLogger(this);
    }

    /**
     * Returns the dialog it shows, so the caller can keep it and dismiss it later.
     */
    public ProgressDialog showDialog() {
        return ProgressDialog.show(this, null, ConstantInfo.getLoading_String());
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    /** For callers on a background thread. */
    public void showToastThread(final String msg, final int duration) {
        // A toast must be made on the UI thread, so the call is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg, duration);
            }
        });
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the message on the field and gives it the focus. */
    public void CheckEditText(EditText editText, int stringId) {
        editText.setError(getString(stringId));
        editText.requestFocus();
    }

    /** Maps the server's error number to its message. */
    public String getErrorInfo(int num) {
        switch (num) {
            case 1:
                return ConstantInfo.passwd_error;
            case 2:
                return ConstantInfo.login_error;
            case 3:
                return ConstantInfo.uid_is_bind_error;
            case 4:
                return ConstantInfo.uid_not_exist_error;
            case 5:
                return ConstantInfo.sign_error_error;
            case 6:
                return ConstantInfo.user_insert_error;
            case 7:
                return ConstantInfo.uname_exist_error;
            default:
                // Any other number, including 0 and negatives, falls back to the generic
                // registration error.
                return ConstantInfo.getRegistration_error();
        }
    }

    /** Seconds since the epoch. */
    public long getTime() {
        // Integer division drops the milliseconds: 1234567 ms gives 1234.
        return System.currentTimeMillis() / 1000;
    }
}
