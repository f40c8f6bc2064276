/*
 * Robolectric tests of the main screen. start builds MainActivity through its full lifecycle and
 * drains the main looper, and assertTab checks a tab's text color and icon resource against the
 * selected or unselected set. Each test drives one feature end to end: launching through
 * SplashActivity, tab switching and menu visibility, the usage-access prompt, the luck-wind
 * dialog, the ongoing notification and its switch, free-app taps, the exit screen's launch count,
 * the daily reset of that count, and the screen-off lock screen. Robolectric resets the
 * application, preferences and system services between test methods, so each test starts from a
 * fresh install.
 */
package com.elneren.chat.messenger;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.chat.messenger.fragment.FreeAppFragment;
import com.elneren.chat.messenger.luckwind.LuckWindDialog;
import com.elneren.chat.messenger.out.lock.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Package-private so WatchedAppsTest can reuse it; idling runs everything MainActivity posted
     * during setup before the caller asserts.
     */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * A selected tab must use colorPrimary and MainActivity.selectedTabIcons, an unselected one a
     * fixed color and MainActivity.tabIcons, both arrays indexed by position; the icon is compared
     * by the resource id its drawable was created from.
     */
    private static void assertTab(MainActivity main, int position, boolean selected) {
        TabLayout tabs = main.findViewById(R.id.table_layout);
        TextView title = (TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.txt_title);
        ImageView icon = (ImageView) tabs.getTabAt(position).getCustomView().findViewById(R.id.img_title);
        assertEquals(selected ? main.getResources().getColor(R.color.colorPrimary) : Color.parseColor("#88ffffff"), title.getCurrentTextColor());
        assertEquals((selected ? MainActivity.selectedTabIcons : MainActivity.tabIcons)[position],
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.table_layout)).getTabAt(position).select();
        // Selecting fires the TabLayout listener; idling lets any work it posts finish before
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launcherOpensMainScreenOnStatisticalTab() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The launch intent comes from the manifest, so this checks that SplashActivity is what
        // the launcher opens.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // The splash must finish itself so Back from the main screen does not return to it.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.table_layout);
        String[] titles = {"Statistical", "Free App", "Setting"};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_title)).getText().toString());
        }
        // Only tabs 0 and 1 are checked for colors and icons; tab 0 starts selected.
        assertTab(main, 0, true);
        assertTab(main, 1, false);
    }

    @Test
    public void selectingTabRepaintsTabsAndShowsMenuOnlyOnFirst() {
        MainActivity main = start();
        selectTab(main, 1);
        assertTab(main, 1, true);
        assertTab(main, 0, false);
        // All three menu items hide together on any tab but 0 and show again on return to it.
        assertFalse(main.addItem.isVisible() || main.deleteItem.isVisible() || main.luckwindItem.isVisible());
        selectTab(main, 0);
        assertTab(main, 0, true);
        assertTrue(main.addItem.isVisible() && main.deleteItem.isVisible() && main.luckwindItem.isVisible());
    }

    @Test
    public void usageAccessDialogOnlyWithoutAccess() {
        start();
        // With no mode set, the first start shows no dialog, which the test relies on.
        assertNull(ShadowDialog.getLatestDialog());
        // MODE_IGNORED makes UsageAccessChecker.hasUsagePermission return false for the next
        // start.
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button must start the system usage-access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void luckWindShowsDialogForTwoSeconds() {
        MainActivity main = start();
        main.luckwindItem.getActionView().performClick();
        LuckWindDialog dialog = (LuckWindDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Advancing 1999 ms and then 1 ms pins the dismissal to exactly 2000 ms after the tap:
        // still shown at 1999, gone at 2000.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationOnStartAndSettingSwitchTurnsItOffAndOn() {
        MainActivity main = start();
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        // 1002 is the notification id it is looked up by; after start it must be ongoing and open
        // SplashActivity when tapped.
        Notification notification = shadowOf(manager).getNotification(1002);
        // flags is compared whole, so any flag set beside FLAG_ONGOING_EVENT fails the test.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags);
        assertEquals(app.getString(R.string.notifi_start_messenger_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notifi_start_messenger_content), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Tab 2 shows the notification switch, checked because the preference defaults to true.
        selectTab(main, 2);
        CompoundButton notificationSwitch = main.findViewById(R.id.notification_switch);
        assertTrue(notificationSwitch.isChecked());
        // performClick toggles the switch and fires SettingFragment's listener synchronously: the
        // preference turns false and the notification is cancelled.
        notificationSwitch.performClick();
        assertNull(shadowOf(manager).getNotification(1002));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_notification_state", true));
        // Clicking again must restore the ongoing notification.
        notificationSwitch.performClick();
        assertEquals(Notification.FLAG_ONGOING_EVENT, shadowOf(manager).getNotification(1002).flags);
    }

    @Test
    public void freeAppTapOpensBrowserWithItsUrl() {
        MainActivity main = start();
        selectTab(main, 1);
        // The grid is FreeAppFragment's root view, found among the fragment manager's fragments;
        // grid stays null if none is there.
        GridView grid = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FreeAppFragment) {
                grid = (GridView) fragment.getView();
            }
        }
        // performItemClick calls the OnItemClickListener with position 1, so the launched intent
        // must carry the second url and label.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MmAppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getResources().getStringArray(R.array.free_app_urls)[1], intent.getStringExtra("url"));
        assertEquals(app.getResources().getStringArray(R.array.free_app_labels)[1], intent.getStringExtra("applabel"));
    }

    @Test
    public void backOpensExitScreenWithTodaysLaunchCount() {
        // The first start only raises today's launch count, so the second leaves it at 2, the
        // value the exit screen must show.
        start();
        MainActivity main = start();
        // Back must finish the main screen and start ExitAppActivity, which is then built from
        // that intent to read its text.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class, intent).setup().get();
        assertEquals("2", ((TextView) exit.findViewById(R.id.tv_launccount)).getText().toString());
        exit.findViewById(R.id.imv_close).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void launchCountStartsAgainOnNewDay() {
        // commit writes synchronously, so the earlier day is stored before start reads it; a
        // stored day other than today resets the count to 1 instead of giving 6.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("TODAY_LAUNCHER_DATE", "2000-01-01").putInt("TODAY_LAUNCHER_COUNT", 5).commit();
        start();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("TODAY_LAUNCHER_COUNT", 0));
        // App.launchCount is static and must match the stored count after start.
        assertEquals(1, App.launchCount);
    }

    @Test
    public void lockScreenOnScreenOffOnlyWhenConfigured() {
        start();
        // Without a lock_screen entry in the ad_sdk_config preferences, a screen-off broadcast
        // must start no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // After storing {"status":1} under lock_screen and starting again, the next screen-off
        // must open LockScreenActivity.
        app.getSharedPreferences("ad_sdk_config", 0).edit().putString("lock_screen", "{\"status\":1}").commit();
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        // The unlock button must only finish the activity.
        lock.findViewById(R.id.unlock).performClick();
        assertTrue(lock.isFinishing());
    }
}
