/*
 * Stand-in for the Vungle SDK (com.vungle.sdk), an ad service that can't be had here. Plain: a
 * video is available once init has run; a display tells the event listener that the ad started,
 * that the whole video was viewed, and that the ad ended. Sound, pause and resume are logged.
 */
package com.vungle.sdk;

import android.content.Context;
import android.util.Log;

public class VunglePub {
    private static final String TAG = "VunglePub";
    static final double VIDEO_LENGTH = 30;

    private static volatile String appId;
    private static EventListener listener;

    public interface EventListener {
        void onVungleAdStart();

        void onVungleAdEnd();

        void onVungleView(double watchedSeconds, double lengthSeconds);
    }

    public static void init(Context context, String appId) {
        VunglePub.appId = appId;
        Log.i(TAG, "initialized app " + appId);
    }

    public static void setSoundEnabled(boolean enabled) {
        Log.i(TAG, "sound " + (enabled ? "on" : "off"));
    }

    public static void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public static boolean isVideoAvailable() {
        return appId != null;
    }

    public static void displayAdvert() {
        play("advert");
    }

    public static void displayIncentivizedAdvert(boolean showClose) {
        play("incentivized advert");
    }

    public static void onPause() {
        Log.i(TAG, "paused");
    }

    public static void onResume() {
        Log.i(TAG, "resumed");
    }

    private static void play(String kind) {
        Log.i(TAG, "playing " + kind);
        listener.onVungleAdStart();
        listener.onVungleView(VIDEO_LENGTH, VIDEO_LENGTH);
        listener.onVungleAdEnd();
    }
}
