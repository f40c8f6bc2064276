/*
 * Application subclass that, on process start, keeps the application context in a static field for
 * code without a Context, and starts the ad SDK's analytics tracker with debug off.
 */
package com.elneren.chat.messenger;

import android.content.Context;

import com.ad.sdk.BaseApplication;
import com.ad.sdk.external.config.SdkSettings;

public class App extends BaseApplication {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        initAnalytics();
    }

    private void initAnalytics() {
        com.ad.sdk.external.analytics.AnalyticsTracker.init(getApplicationContext(), "UA-XXXXXXXXX-X");
        SdkSettings.setDebug(false);
    }

    public static int launchCount = 0;
}
