// Stand-in for the ad SDK's analytics tracker (an ad service, not rebuilt): keeps the id it is given.
package com.ad.sdk.external.analytics;

import android.content.Context;

public class AnalyticsTracker {
    public static String trackingId;

    public static void init(Context context, String trackingId) {
        AnalyticsTracker.trackingId = trackingId;
    }
}
