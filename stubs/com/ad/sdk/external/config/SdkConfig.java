// Stand-in for the ad SDK's server config (an ad service, not rebuilt): the lock screen config the
// ad server would send, a JSON text kept in this stand-in's own SharedPreferences file, "{}" when
// none was stored.
package com.ad.sdk.external.config;

import android.content.Context;

public class SdkConfig {
    public static String getLockScreenConfig(Context context) {
        return context.getSharedPreferences("ad_sdk_config", Context.MODE_PRIVATE).getString("lock_screen", "{}");
    }
}
