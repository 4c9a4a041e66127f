/*
 * Stand-in for the AdColony 2.x SDK (see AdColony): a video ad of one zone. A play starts and
 * finishes at once; a V4VC play then reports one award to the V4VC listeners.
 */
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd {
    static final String CURRENCY = "credits";
    static final int AMOUNT = 10;

    private final String zoneId;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isReady() {
        return AdColony.zoneIds.contains(zoneId);
    }

    public boolean getV4VCAvailable() {
        return isReady();
    }

    /** Plays the video, or returns false for a zone that was not configured. */
    public boolean show(AdColonyVideoListener listener) {
        if (!isReady()) {
            return false;
        }
        Log.i(AdColony.TAG, "playing zone " + zoneId);
        listener.onAdColonyVideoStarted();
        listener.onAdColonyVideoFinished();
        return true;
    }

    public boolean showV4VC(AdColonyVideoListener listener, boolean showPostPopup) {
        boolean played = show(listener);
        if (played) {
            for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners) {
                v4vcListener.onV4VCResult(true, CURRENCY, AMOUNT);
            }
        }
        return played;
    }

    public void offerV4VC(AdColonyVideoListener listener, boolean showPostPopup) {
        showV4VC(listener, showPostPopup);
    }
}
