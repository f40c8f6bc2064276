/*
 * A Robolectric run that resolves the package's launcher activity from its launch intent, lets it
 * start the next activity, builds MainActivity from that intent and prints what it finds. It
 * prints the launcher and the activity it forwarded to, the title, each tab's title with the
 * selected one marked, and the three menu items with hidden ones marked. It asserts nothing, so a
 * missing launcher, tab view or menu item shows up only as an exception.
 */
package com.elneren.chat.messenger;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The start: opens the app from its launcher intent, as the launcher would, and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loads the class named by the launch intent instead of naming SplashActivity, so the
        // printout follows whatever the manifest declares.
        Class<?> launcherClass = Class.forName(launcher.getComponent().getClassName());
        android.app.Activity splash = Robolectric.buildActivity(launcherClass.asSubclass(android.app.Activity.class), launcher).setup().get();
        // null when the launcher started nothing, in which case the print of its component below
        // throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs everything MainActivity posted to the main looper during setup, so tabs and menu
        // are in their final state before printing.
        shadowOf(main.getMainLooper()).idle();
        System.out.println("Launcher: " + launcherClass.getSimpleName() + " -> " + next.getComponent().getShortClassName());
        System.out.println("Title: " + main.getTitle());
        TabLayout tabs = main.findViewById(R.id.table_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_title);
            System.out.println("Tab " + i + ": " + title.getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        // The three menu items are MainActivity fields read directly; each must be set by the time
        // setup returns.
        for (MenuItem item : new MenuItem[]{main.luckwindItem, main.addItem, main.deleteItem}) {
            System.out.println("Menu: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
        }
    }
}
