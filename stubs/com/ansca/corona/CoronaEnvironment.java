/*
 * Stand-in for the host runtime (com.ansca.corona): where plugins find the app's activity.
 */
package com.ansca.corona;

import android.content.Context;

public final class CoronaEnvironment {
    private static volatile CoronaActivity activity;
    private static volatile Context applicationContext;

    private CoronaEnvironment() {
    }

    /** The activity whose runtime runs, or null once that runtime has ended. */
    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    static void setCoronaActivity(CoronaActivity current) {
        activity = current;
        if (current != null) {
            applicationContext = current.getApplicationContext();
        }
    }
}
