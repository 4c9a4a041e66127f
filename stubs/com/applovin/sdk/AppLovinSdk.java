/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk), an ad service that can't be had here.
 * Plain: initialising is logged.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "SDK initialized for " + context.getPackageName());
    }
}
