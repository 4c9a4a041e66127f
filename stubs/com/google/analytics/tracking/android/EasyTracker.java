/*
 * Stand-in for the Google Analytics v2 client (see GoogleAnalytics): EasyTracker, told when the
 * app's activity starts and stops, logs it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    /** The real client reads its settings through the context; this stand-in has none. */
    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        Log.i(GAServiceManager.TAG, "activityStart " + activity.getLocalClassName());
    }

    public void activityStop(Activity activity) {
        Log.i(GAServiceManager.TAG, "activityStop " + activity.getLocalClassName());
    }
}
