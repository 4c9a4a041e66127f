/*
 * Stand-in for the adlib ad SDK (see AdView): an interstitial shown at a placement broadcasts
 * interstitial.requested, .received and .displayed.
 */
package com.onelouder.adlib;

import android.content.Context;
import android.util.Log;

public class AdInterstitial {
    /** The plugins pass null as the second argument of each call. */
    public static void onLaunch(Context context, Object listener) {
        show(context, "launch");
    }

    public static void onScreenChange(Context context, Object listener) {
        show(context, "screen change");
    }

    public static void onPreroll(Context context, Object listener) {
        show(context, "preroll");
    }

    private static void show(Context context, String placement) {
        Log.i(AdView.TAG, "interstitial at " + placement);
        AdView.broadcast(context, "interstitial.requested", "interstitial.received",
                "interstitial.displayed");
    }
}
