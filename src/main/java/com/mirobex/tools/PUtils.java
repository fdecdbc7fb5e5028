/*
 * Wraps one private SharedPreferences file, named by ConstantInfo.SharedUserInfo, in typed getters
 * and setters that each open it from the given context. Writes use apply, so the change is in
 * memory at once and reaches disk in the background. A read made right after a write therefore
 * already sees the new value.
 */
package com.mirobex.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirobex.api.ConstantInfo;

/** The SDK's preferences, kept under ConstantInfo.SharedUserInfo. */
public class PUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ConstantInfo.SharedUserInfo, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
