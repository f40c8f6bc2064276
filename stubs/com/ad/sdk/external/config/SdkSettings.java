// Stand-in for the ad SDK's settings (an ad service, not rebuilt): keeps the value it is given.
package com.ad.sdk.external.config;

public class SdkSettings {
    public static boolean debug;

    public static void setDebug(boolean debug) {
        SdkSettings.debug = debug;
    }
}
