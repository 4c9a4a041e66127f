/*
 * Stand-in for the Google Analytics v2 client (see GoogleAnalytics): the queue of hits. Hits wait
 * here until dispatch(), which delivers each to the log, one line a hit, and empties the queue.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {
    static final String TAG = "GAV2";
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private final List<String> hits = new ArrayList<String>();
    volatile boolean debug;

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.i(TAG, "dispatch period " + dispatchPeriodInSeconds + " s");
    }

    public synchronized void dispatch() {
        for (String hit : hits) {
            Log.i(TAG, "hit " + hit);
        }
        hits.clear();
    }

    synchronized void queue(String hit) {
        if (debug) {
            Log.d(TAG, "queued " + hit);
        }
        hits.add(hit);
    }
}
