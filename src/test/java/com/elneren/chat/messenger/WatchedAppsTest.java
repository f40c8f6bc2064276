/*
 * Robolectric tests of the watched-app records: the recount from usage events at start, the add
 * dialog that stores checked apps, and the confirmed clear. watch inserts a row straight through
 * WatchedAppDao, list and row read what StatisticsFragment currently shows, and openAddDialog and
 * cell drive the add dialog. Each test seeds the database, preferences or package manager first,
 * then starts MainActivity through MainActivityTest.start and checks both the database and the
 * visible list.
 */
package com.elneren.chat.messenger;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elneren.chat.messenger.fragment.StatisticsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchedAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context, so it opens the same watched_app.db file MainActivity
     * uses.
     */
    private final WatchedAppDao dao = new WatchedAppDao(app);

    /**
     * Time is left at 0; count is set so a test can see whether it is overwritten.
     */
    private void watch(String packageName, int count) {
        WatchedApp watched = new WatchedApp();
        watched.setPackageName(packageName);
        watched.setCount(count);
        dao.insert(watched);
    }

    private static ListAdapter list(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatisticsFragment) {
                return ((StatisticsFragment) fragment).getListAdapter();
            }
        }
        return null;
    }

    private static String row(MainActivity main, int position, int viewId) {
        // Builds the row view fresh from the adapter with no parent and reads one TextView's text.
        return ((TextView) list(main).getView(position, null, null).findViewById(viewId)).getText().toString();
    }

    @Test
    public void startCountsTodaysLaunchesAndForegroundTime() {
        watch("com.example.alpha", 0);
        watch("com.example.beta", 0);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        long before = System.currentTimeMillis();
        // Six equal steps since midnight put every event between midnight and now. Alpha goes
        // foreground at step 1, background at 2, foreground at 4, background at 5: 2 launches and
        // 2 steps of time. Beta goes foreground at step 3 and never leaves, so its time runs to
        // the moment of the recount.
        long step = (before - start) / 6;
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(UsageStatsManager.class));
        usage.addEvent("com.example.alpha", start + step, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.alpha", start + 2 * step, UsageEvents.Event.MOVE_TO_BACKGROUND);
        usage.addEvent("com.example.beta", start + 3 * step, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.alpha", start + 4 * step, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.alpha", start + 5 * step, UsageEvents.Event.MOVE_TO_BACKGROUND);
        MainActivity main = MainActivityTest.start();
        long after = System.currentTimeMillis();

        WatchedApp alpha = dao.findByPackageName("com.example.alpha");
        assertEquals(2, alpha.getCount());
        assertEquals(2 * step, alpha.getTime());
        WatchedApp beta = dao.findByPackageName("com.example.beta");
        assertEquals(1, beta.getCount());
        // The recount happens between before and after, so beta's time must lie between those two
        // times minus its start.
        assertTrue(beta.getTime() >= before - start - 3 * step && beta.getTime() <= after - start - 3 * step);
        assertEquals(2, list(main).getCount());
        // com.example.alpha is not installed, so the row shows its package name through the
        // fallback.
        assertEquals("com.example.alpha", row(main, 0, R.id.app_name));
        long seconds = 2 * step / 1000;
        // The expected text uses the fragment's arithmetic: 2 steps of 3,600,000 ms each give 7200
        // seconds, shown as 2 times, 02:00:00.
        assertEquals(String.format("2 times, %02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60), row(main, 0, R.id.usage));
    }

    /**
     * The add item opens the dialog; the search is typed, then the main looper is advanced 382 ms
     * before the grid is read.
     */
    private static Dialog openAddDialog(MainActivity main, String search) {
        main.onOptionsItemSelected(main.addItem);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.app_name)).setText(search);
        ShadowLooper.idleMainLooper(382, TimeUnit.MILLISECONDS);
        return dialog;
    }

    private static View cell(Dialog dialog, String label) {
        GridView grid = dialog.findViewById(R.id.app_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.app_name)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void addStoresExactlyTheCheckedAppsOnce() {
        // Installs four packages named com.example plus the label's first word in lower case, so
        // Alpha Chat gives com.example.alpha.
        for (String name : new String[]{"Alpha Chat", "Beta Chat", "Gamma Chat", "Delta Notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.split(" ")[0].toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        watch("com.example.alpha", 0);
        MainActivity main = MainActivityTest.start();
        // The search cHaT must match the three Chat labels regardless of case and leave out Delta
        // Notes.
        Dialog dialog = openAddDialog(main, "cHaT");
        assertEquals(3, ((GridView) dialog.findViewById(R.id.app_grid)).getAdapter().getCount());
        // Alpha is already watched, Beta is checked and unchecked by two clicks, Gamma is checked
        // once; the later search for Notes must not drop those checks before add.
        cell(dialog, "Alpha Chat").performClick();
        View beta = cell(dialog, "Beta Chat");
        beta.performClick();
        beta.performClick();
        cell(dialog, "Gamma Chat").performClick();
        ((EditText) dialog.findViewById(R.id.app_name)).setText("Notes");
        ShadowLooper.idleMainLooper(382, TimeUnit.MILLISECONDS);
        dialog.findViewById(R.id.add_action).performClick();
        // Table and key_watching_pkg both end as alpha and gamma: clicking the already-watched
        // Alpha neither duplicates nor removes it, and Beta's double click leaves it out.
        assertEquals(2, dao.findAll().size());
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha", "com.example.gamma")),
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet("key_watching_pkg", null));
        // A newly added row starts with count 0.
        assertEquals(0, dao.findByPackageName("com.example.gamma").getCount());
        assertEquals(2, list(main).getCount());
        // The list refreshes after add; Gamma is installed, so its label is shown, in row 1 after
        // alpha.
        assertEquals("Gamma Chat", row(main, 1, R.id.app_name));

        dialog = openAddDialog(main, "Notes");
        cell(dialog, "Delta Notes").performClick();
        // Cancel discards the checks, so delta gets no row.
        dialog.findViewById(R.id.cancel_action).performClick();
        assertNull(dao.findByPackageName("com.example.delta"));
    }

    @Test
    public void clearRemovesAllRecordsOnlyWhenConfirmed() {
        watch("com.example.alpha", 1);
        watch("com.example.beta", 2);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putStringSet("key_watching_pkg", Collections.singleton("com.example.alpha")).commit();
        // After a rotation the visible list is the one the FragmentManager restored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        // The negative button is pressed first and must leave both rows; the positive one then
        // clears them, so two rows are checked before each press.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals(2, dao.findAll().size());
            main.onOptionsItemSelected(main.deleteItem);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(dao.findAll().isEmpty());
        // Clearing removes the key_watching_pkg entry entirely, not only its contents.
        assertFalse(preferences.contains("key_watching_pkg"));
        // The list reached through the recreated activity must be empty too.
        assertEquals(0, list(main).getCount());
    }
}
