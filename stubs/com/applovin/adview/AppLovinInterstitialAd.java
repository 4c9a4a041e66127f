/*
 * Stand-in for the AppLovin SDK (com.applovin.adview), an ad service that can't be had here.
 * Plain: showing the interstitial is logged.
 */
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {
    public static void show(Activity activity) {
        Log.i("AppLovinSdk", "interstitial shown over " + activity.getLocalClassName());
    }
}
