/*
 * Stand-in for the Google Analytics v2 client for Android (com.google.analytics.tracking.android),
 * which no registry serves and whose server can't be had here. A small working replacement:
 * trackers build hits from the values given and queue them in GAServiceManager, whose dispatch()
 * delivers each hit to the log (tag GAV2).
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private Tracker defaultTracker;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker sends to one property, so it needs its id. */
    public Tracker getTracker(String trackingId) {
        if (trackingId == null) {
            throw new IllegalArgumentException("trackingId cannot be null");
        }
        return new Tracker(trackingId);
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }

    /** In debug mode each hit is also logged as it is queued. */
    public void setDebug(boolean debug) {
        GAServiceManager.getInstance().debug = debug;
    }
}
