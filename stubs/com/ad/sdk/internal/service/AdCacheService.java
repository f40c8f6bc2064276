// Stand-in for the ad SDK's ad cache (an ad service, not rebuilt): a preloaded slot is ready until
// released; its ad is a plain placeholder reading "Ad", and a full-screen ad closes at once.
package com.ad.sdk.internal.service;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ad.sdk.internal.ads.display.AdDisplay;

import java.util.HashSet;
import java.util.Set;

public class AdCacheService {
    private static final Set<Integer> readySlots = new HashSet<>();

    public static void preload(int slot) {
        readySlots.add(slot);
    }

    public static void release(int slot) {
        readySlots.remove(slot);
    }

    public static void showInContainer(int slot, ViewGroup container) {
        if (readySlots.contains(slot)) {
            TextView ad = new TextView(container.getContext());
            ad.setText("Ad");
            container.removeAllViews();
            container.addView(ad);
        }
    }

    public static void showFullScreen(int slot, Context context, AdDisplay.OnCloseListener listener) {
        if (readySlots.contains(slot)) {
            listener.onClose();
        }
    }
}
