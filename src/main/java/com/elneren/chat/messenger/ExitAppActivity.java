/*
 * Screen opened after leaving the main screen. It shows today's launch count from default shared
 * preferences, hosts two ad placements, and logs an analytics event with the device country and
 * that count. Ads are preloaded in onCreate, placed into their containers in onResume and released
 * in onDestroy, so each slot id appears in all three callbacks.
 */
package com.elneren.chat.messenger;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ad.sdk.BaseActivity;
import com.ad.sdk.internal.bean.LocationInfoBean;
import com.ad.sdk.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ExitAppActivity extends BaseActivity {
    private FrameLayout adContainer, adBannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        AdCacheService.preload(61);
        AdCacheService.preload(63);
        adContainer = findViewById(R.id.ad_container);
        adBannerContainer = findViewById(R.id.adbanner_container);
        TextView countView = findViewById(R.id.tv_launccount);
        // The count falls back to 0 when the key was never written; this screen only reads it and
        // never changes it.
        final int count = PreferenceManager.getDefaultSharedPreferences(this).getInt("TODAY_LAUNCHER_COUNT", 0);
        countView.setText(String.valueOf(count));
        findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitAppActivity.this.finish();
            }
        });
        LocationInfoBean bean = new LocationInfoBean(this);
        HashMap<String, String> eventValues = new HashMap<>();
        eventValues.put("country", bean.getCountry());
        eventValues.put("today_click_count", String.valueOf(count));
        MobclickAgent.onEvent(this, "enter_ExitAppActivity_count", eventValues);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to this screen puts the preloaded ads into the
        // same containers again.
        AdCacheService.showInContainer(61, adContainer);
        AdCacheService.showInContainer(63, adBannerContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdCacheService.release(61);
        AdCacheService.release(63);
    }
}
