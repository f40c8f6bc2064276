// Stand-in for the ad SDK's ad display (an ad service, not rebuilt).
package com.ad.sdk.internal.ads.display;

public class AdDisplay {
    public interface OnCloseListener {
        void onClose();
    }
}
