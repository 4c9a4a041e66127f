/*
 * Stand-in for the adlib ad SDK (com.onelouder.adlib), an ad service that can't be had here. Plain:
 * the banner is a view; show() makes it visible and broadcasts the adlib actions that a filled
 * request gives (adview.requested, then adview.received); hide() hides it; the rest is logged.
 */
package com.onelouder.adlib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    static final String TAG = "adlib";

    private String placementId;

    public AdView(Context context) {
        super(context);
    }

    public static void setProductInfo(Context context, String productName, String productVersion) {
        Log.i(TAG, "product " + productName + " " + productVersion);
    }

    public static void enableDiagnostics() {
        Log.i(TAG, "diagnostics enabled");
    }

    public static void enableTestMode() {
        Log.i(TAG, "test mode enabled");
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void show() {
        setVisibility(VISIBLE);
        Log.i(TAG, "banner shown, placement " + placementId);
        broadcast(getContext(), "adview.requested", "adview.received");
    }

    public void hide() {
        setVisibility(GONE);
        Log.i(TAG, "banner hidden");
    }

    public void onStart() {
        Log.i(TAG, "banner started");
    }

    public void onResume(int flags) {
        Log.i(TAG, "banner resumed");
    }

    public void onPause() {
        Log.i(TAG, "banner paused");
    }

    public void onStop() {
        Log.i(TAG, "banner stopped");
    }

    public void onDestroy() {
        Log.i(TAG, "banner destroyed");
    }

    public void setPurchased(boolean purchased) {
        Log.i(TAG, "purchased " + purchased);
    }

    public void setEmail(String email) {
        Log.i(TAG, "email " + email);
    }

    public void setTwitterId(String twitterId) {
        Log.i(TAG, "twitter id " + twitterId);
    }

    static void broadcast(Context context, String... actions) {
        for (String action : actions) {
            context.sendBroadcast(new Intent("com.onelouder.adlib." + action));
        }
    }
}
