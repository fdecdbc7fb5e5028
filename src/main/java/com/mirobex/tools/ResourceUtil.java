/*
 * Finds resource ids by name and type in the running app's own package through
 * Resources.getIdentifier, so the SDK's layouts, views, drawables and strings are looked up in
 * whichever app includes them. A name that is not there gives 0, which callers must check before
 * they use the id.
 */
package com.mirobex.tools;

import android.content.Context;

/** Looks the SDK's resources up by name, in the app's package. */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }
}
