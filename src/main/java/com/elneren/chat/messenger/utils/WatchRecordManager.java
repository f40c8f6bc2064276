/*
 * Rebuilds today's figures for the rows in WatchedAppDao from the system's usage events. refresh
 * loads every row, zeroes it, indexes it by package, walks the events from local midnight to now
 * in order, and writes each row back with update, so the stored figures always come from a full
 * recount and never from adding to old ones.
 */
package com.elneren.chat.messenger.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.elneren.chat.messenger.WatchedApp;
import com.elneren.chat.messenger.WatchedAppDao;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchRecordManager {

    /**
     * Recounts today's use, since local midnight, of every watched app: each move to the foreground
     * is one launch and opens a stretch that the next move to the background closes; a stretch
     * still open counts until now. Usage stats exist from API 21 on.
     */
    public static void refresh(Context context) {
        // Below API 21 the rows keep whatever figures they held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        WatchedAppDao dao = new WatchedAppDao(context);
        List<WatchedApp> apps = dao.findAll();
        Map<String, WatchedApp> appsByPackage = new HashMap<>();
        for (WatchedApp app : apps) {
            // Zeroing first means a watched package with no events today is stored as 0 launches
            // and 0 ms.
            app.setCount(0);
            app.setTime(0L);
            appsByPackage.put(app.getPackageName(), app);
        }
        // Calendar.getInstance uses the default time zone, so the day starts at the device's local
        // midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(midnight.getTimeInMillis(), now);
        // One Event object is reused; getNextEvent copies each event into it.
        UsageEvents.Event event = new UsageEvents.Event();
        Map<String, Long> openSince = new HashMap<>();
        while (events.getNextEvent(event)) {
            WatchedApp app = appsByPackage.get(event.getPackageName());
            if (app == null) {
                continue;
            }
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                app.setCount(app.getCount() + 1);
                // A second foreground without a background in between still counts a launch but
                // keeps the earlier start: foreground at 10 s, foreground at 20 s, background at
                // 50 s gives 2 launches and 40,000 ms.
                if (!openSince.containsKey(app.getPackageName())) {
                    openSince.put(app.getPackageName(), event.getTimeStamp());
                }
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                // A background with no open stretch, such as one whose foreground came before
                // midnight, adds no time.
                Long since = openSince.remove(app.getPackageName());
                if (since != null) {
                    app.setTime(app.getTime() + event.getTimeStamp() - since);
                }
            }
        }
        for (WatchedApp app : apps) {
            // An app that went to the foreground 90,000 ms before now and has not left it gets
            // 90,000 ms added.
            Long since = openSince.get(app.getPackageName());
            if (since != null) {
                app.setTime(app.getTime() + now - since);
            }
            // Each update opens and closes the database, so the rows are written one at a time,
            // not in one transaction.
            dao.update(app);
        }
    }
}
