/*
 * Keeps a per-day launch count in the default shared preferences and copies it into the static
 * App.launchCount; init reads the stored day, adds one to the stored count only when that day is
 * today, then writes both back.
 */
package com.elneren.chat.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInitializer {

    /**
     * Counts today's launches of the main screen under TODAY_LAUNCHER_COUNT; the day they belong to
     * is kept under TODAY_LAUNCHER_DATE, so the first launch of a new day counts 1 again.
     */
    public static void init(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        int count = 1;
        // A null or earlier stored day fails equals, so the count restarts at 1; a stored 2 for
        // today gives 3.
        if (today.equals(preferences.getString("TODAY_LAUNCHER_DATE", null))) {
            count += preferences.getInt("TODAY_LAUNCHER_COUNT", 0);
        }
        preferences.edit().putString("TODAY_LAUNCHER_DATE", today).putInt("TODAY_LAUNCHER_COUNT", count).apply();
        App.launchCount = count;
    }
}
