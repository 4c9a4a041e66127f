/*
 * Stand-in for the AdColony 2.x SDK (com.jirbo.adcolony), an ad service that can't be had here.
 * Plain: configure takes the app id followed by the zone ids; a zone given there is ready and has
 * V4VC, and playing it calls its listener back at once.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdColony {
    static final String TAG = "AdColony";
    static volatile List<String> zoneIds = Arrays.asList();
    static final List<AdColonyV4VCListener> v4vcListeners = new CopyOnWriteArrayList<AdColonyV4VCListener>();
    private static volatile boolean configured;

    public static void configure(Activity activity, String clientOptions, String... appIdAndZoneIds) {
        zoneIds = Arrays.asList(appIdAndZoneIds).subList(1, appIdAndZoneIds.length);
        configured = true;
        Log.i(TAG, "configured app " + appIdAndZoneIds[0] + " with zones " + zoneIds);
    }

    public static boolean isConfigured() {
        return configured;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }
}
