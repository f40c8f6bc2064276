// Stand-in for the ad SDK's location info (an ad service, not rebuilt): the current locale's country.
package com.ad.sdk.internal.bean;

import android.content.Context;

public class LocationInfoBean {
    private final Context context;

    public LocationInfoBean(Context context) {
        this.context = context;
    }

    public String getCountry() {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
