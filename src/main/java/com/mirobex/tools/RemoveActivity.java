package com.mirobex.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Holds the SDK's open screens, so that they can all be closed at once. */
public class RemoveActivity {

    private static RemoveActivity instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized RemoveActivity getInstance() {
        if (instance == null) {
            instance = new RemoveActivity();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every screen held. */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
