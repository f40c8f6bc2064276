/*
 * Main screen: a three-tab pager (statistics, free apps, settings) plus a toolbar menu whose add,
 * clear and spinning wind items are visible only on the first tab. onCreate preloads two ad slots
 * and runs app setup. On API 21 and later it asks for usage access if that is missing, then
 * refreshes WatchRecordManager and rebuilds the ongoing notification. The add and clear actions
 * both edit the watched package set stored under key_watching_pkg and the matching WatchedAppDao
 * rows, then refresh the statistics tab through refreshWatchFragment. Pressing back opens
 * ExitAppActivity and shows a full-screen ad.
 */
package com.elneren.chat.messenger;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.sdk.BaseActivity;
import com.ad.sdk.external.config.SdkConfig;
import com.ad.sdk.internal.ads.display.AdDisplay;
import com.ad.sdk.internal.bean.LocationInfoBean;
import com.ad.sdk.internal.bean.LockScreenConfigBean;
import com.ad.sdk.internal.service.AdCacheService;
import com.elneren.chat.messenger.fragment.FreeAppFragment;
import com.elneren.chat.messenger.fragment.SettingFragment;
import com.elneren.chat.messenger.fragment.StatisticsFragment;
import com.elneren.chat.messenger.luckwind.LuckWindDialog;
import com.elneren.chat.messenger.out.lock.manager.LockScreenManager;
import com.elneren.chat.messenger.utils.UsageAccessChecker;
import com.elneren.chat.messenger.utils.WatchRecordManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseActivity {
    /**
     * This is created in setupTabs during onCreate. refreshWatchFragment reads it, so the menu
     * actions that call refreshWatchFragment depend on setup having run.
     */
    TabAdapter pagerAdapter;
    /**
     * These stay null until onCreateOptionsMenu runs, which is why updateMenuForTab checks all
     * three before touching them.
     */
    MenuItem deleteItem, addItem, luckwindItem;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * These arrays are indexed by tab position and run parallel to tabIcons and to the titles from
     * tabTitles. The tab listeners pick one entry from each to switch a tab between its selected
     * and unselected icon.
     */
    public static final int[] selectedTabIcons = {R.mipmap.ic_statistical_enable, R.mipmap.ic_freeapp_enable, R.mipmap.ic_setting_enable,};
    public static final int[] tabIcons = {R.mipmap.ic_statistical, R.mipmap.ic_freeapp, R.mipmap.ic_setting,};
    /**
     * This caches one fragment per pager position, including those the FragmentManager restores.
     * refreshWatchFragment calls getItem(0) and relies on this map to get the existing
     * StatisticsFragment back instead of a fresh one.
     */
    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    /**
     * The wind click handler stores its dialog here so the delayed runnable can dismiss the same
     * dialog two seconds later.
     */
    private LuckWindDialog luckWindDialog;
    /**
     * Both are set in onCreateOptionsMenu. startWindAnimation and stopWindAnimation null-check
     * them because a tab can be selected before the menu exists.
     */
    private ImageView windImage;
    private RotateAnimation windAnimation;

    /**
     * This holds the latest text from the add-app dialog's search box. afterTextChanged writes it
     * and the delayed search runnable reads it, so a search runs only after the user has changed
     * the text.
     */
    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdCacheService.preload(62);
        AdCacheService.preload(71);
        AppInitializer.init(getApplicationContext());
        // This may open the permission dialog, but the steps below run right away without waiting
        // for the user's answer.
        checkUsageAccess();
        WatchRecordManager.refresh(getApplicationContext());
        setupTabs();
        // The notification is rebuilt from the saved preference each time this screen is created.
        updateNotification(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that is already finishing skips the lock-screen check.
        if (!isFinishing()) {
            String lockConfig = SdkConfig.getLockScreenConfig(getApplicationContext());
            LockScreenConfigBean lockConfigBean = new LockScreenConfigBean(lockConfig);
            // The config string is parsed again on each resume, so a changed config takes effect
            // the next time this screen resumes. The lock screen starts only when the parsed
            // status equals 1.
            if (lockConfigBean.status == 1) {
                LockScreenManager.getInstance().start(this);
            }
        }
    }

    /**
     * This cancels notification 1002 first and posts it again only when key_notification_state is
     * true (the default), so repeated calls leave at most one copy. Any exception from the system
     * services or the builder is caught and printed, so callers continue.
     */
    public static void updateNotification(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean notificationEnabled = sharedPreferences.getBoolean("key_notification_state", true);
        try {
            cancelNotification(context);
            if (notificationEnabled) {
                showNotification(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setupWithViewPager creates one tab per adapter page, so custom views can be attached only
     * after it runs. Each view is tagged with its index, and the listeners read that tag to pick
     * an icon.
     */
    private void setupTabs() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.table_layout);
        //set adapter
        pagerAdapter = new TabAdapter(getSupportFragmentManager(), tabTitles(), getTabIcons());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Menu visibility follows the position, so the add, clear and wind items appear
                // only on tab 0.
                int tabPosition = tab.getPosition();
                updateMenuForTab(tabPosition);
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    // The tag is the tab index set in the loop below. Taking it modulo the tab
                    // count keeps the lookup inside the three-entry icon arrays.
                    int position = (int) tabView.getTag();
                    TextView textView = tabView.findViewById(R.id.txt_title);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ImageView imageView = tabView.findViewById(R.id.img_title);
                    imageView.setImageResource(selectedTabIcons[position % tabLayout.getTabCount()]);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                int position = (int) tabView.getTag();
                TextView textView = tabView.findViewById(R.id.txt_title);
                // An unselected tab gets a semi-transparent white title, while a selected tab uses
                // colorPrimary.
                textView.setTextColor(Color.parseColor("#88ffffff"));
                ImageView imageView = tabView.findViewById(R.id.img_title);
                imageView.setImageResource(tabIcons[position % tabLayout.getTabCount()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener reacts only to later changes of selection, so the first tab gets its
        // selected color and icon here directly.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(i));
                if (tab.getCustomView() != null) {
                    View tabView = tab.getCustomView();
                    tabView.setTag(i);
                    if (i == 0) {
                        TextView textView = tabView.findViewById(R.id.txt_title);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        ImageView imageView = tabView.findViewById(R.id.img_title);
                        imageView.setImageResource(selectedTabIcons[i % tabLayout.getTabCount()]);
                    }
                }
            }
        }

        viewPager.setCurrentItem(0);
    }

    /**
     * The number of titles sets getCount. A fourth title would fall into getItem's default case
     * and give another StatisticsFragment, and getTabView would read past the three-entry icon
     * array.
     */
    private List<String> tabTitles() {

        List<String> tabTitles = new ArrayList<>();

        tabTitles.add("Statistical");
        tabTitles.add("Free App");
        tabTitles.add("Setting");

        return tabTitles;
    }

    private int[] getTabIcons() {
        return tabIcons;
    }

    /**
     * This adapter keeps its own copy of the titles and the icon array, and serves fragments
     * through the activity's fragments map, creating them lazily by position.
     */
    private class TabAdapter extends FragmentStatePagerAdapter {

        private List<String> titles = new ArrayList<>();
        private int[] icons;

        public TabAdapter(FragmentManager fm, List<String> titles, int[] icons) {
            super(fm);
            this.titles.clear();
            this.titles.addAll(titles);
            this.icons = icons;
        }

        @Override
        public Fragment getItem(int position) {
            // A cache hit returns the stored fragment. Only a miss builds and stores a new one, so
            // later calls for position 0 return the same StatisticsFragment.
            Fragment result = fragments.get(position);
            if (result == null) {
                switch (position) {
                    case 0:
                        result = StatisticsFragment.newInstance();
                        break;
                    case 1:
                        result = FreeAppFragment.newInstance();
                        break;
                    case 2:
                        result = SettingFragment.newInstance();
                        break;
                    default:
                        result = StatisticsFragment.newInstance();
                        break;
                }
                fragments.put(position, result);
                Log.e("position", position + "");
            }
            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The map entry is overwritten with whatever the base class attached for this
            // position, even if it differs from what getItem returned earlier.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * A new tab view is inflated on each call, showing the title and the unselected icon.
         * position must be below both the titles size and the icon array length.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item, null);
            TextView textView = view.findViewById(R.id.txt_title);
            textView.setText(titles.get(position));
            ImageView imageView = view.findViewById(R.id.img_title);
            imageView.setImageResource(icons[position]);
            return view;
        }
    }

    /**
     * The usage access settings screen exists only from API 21, so older devices skip the check
     * and never see the dialog.
     */
    private void checkUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean hadPermission = UsageAccessChecker.hasUsagePermission(getApplicationContext());
            if (!hadPermission) {
                showPermissionDialog();
            }
        }
    }

    /**
     * The positive button opens the system usage-access settings for this package, and the
     * negative button only closes the dialog. The dialog is shown only while the activity is not
     * finishing, so no dialog goes up on a window that is closing.
     */
    private void showPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_needed)
                .setMessage(String.format(getString(R.string.permission_message), getResources().getString(R.string.app_name)))
                .setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.putExtra("package", getPackageName());
                        startActivity(intent);
                    }
                }).create();
        if (!isFinishing())
            dialog.show();
    }

    /**
     * This posts an ongoing, top-priority notification with id 1002 that opens SplashActivity when
     * tapped. FLAG_CANCEL_CURRENT with request code 1003 replaces any earlier PendingIntent for
     * the same intent. The large-icon cast requires ic_launcher to load as a BitmapDrawable; if it
     * does not, updateNotification catches the exception.
     */
    public static void showNotification(Context context) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);//设置为最高优先级，弹出抽屉会显示在最上方
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentTitle(context.getString(R.string.notifi_start_messenger_title));
        notificationBuilder.setContentText(context.getString(R.string.notifi_start_messenger_content));
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1003, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        // Construct the notification
        final Notification notification = notificationBuilder.build();
        // Assignment rather than OR replaces any flags the builder set, leaving FLAG_ONGOING_EVENT
        // as the only one.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1002, notification);

    }

    /**
     * This uses the same id 1002 as showNotification, so it removes exactly that notification.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1002);
    }

    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The three items are kept so updateMenuForTab can show or hide them. The wind item gets a
        // custom action view whose image turns 0 to 360 degrees around its center every 2500 ms at
        // constant speed and repeats without end.
        getMenuInflater().inflate(R.menu.statistic_menu, menu);
        deleteItem = menu.findItem(R.id.menu_delete);
        addItem = menu.findItem(R.id.menu_add);
        luckwindItem = menu.findItem(R.id.menu_luckwind);
        View luckwindView = getLayoutInflater().inflate(R.layout.menu_luckwind, null);
        windImage = luckwindView.findViewById(R.id.wind);
        windAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        windAnimation.setInterpolator(new LinearInterpolator());
        windAnimation.setDuration(2500);
        windAnimation.setRepeatCount(Animation.INFINITE);
        windImage.startAnimation(windAnimation);
        // A click opens LuckWindDialog. After 2000 ms the dialog closes and full-screen ad slot 71
        // is shown; when that ad closes, the slot is released and preloaded again so the next
        // click finds one ready. The analytics event is logged on every click, even when the
        // activity is finishing and no dialog opens.
        luckwindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    // Each click replaces this field with a new dialog, so dismissLuckWindDialog
                    // can reach only the latest one.
                    luckWindDialog = new LuckWindDialog(MainActivity.this, R.style.LuckWindStyle);
                    luckWindDialog.show();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLuckWindDialog();
                            AdCacheService.showFullScreen(71, MainActivity.this, new AdDisplay.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    AdCacheService.release(71);
                                    AdCacheService.preload(71);
                                }
                            });
                        }
                    }, 2000);
                }
                LocationInfoBean bean = new LocationInfoBean(MainActivity.this);
                HashMap<String, String> eventValues = new HashMap<>();
                eventValues.put("country", bean.getCountry());
                MobclickAgent.onEvent(MainActivity.this, "luckwind_click_count", eventValues);
            }
        });
        luckwindItem.setActionView(luckwindView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                showAddAppDialog();
                break;
            case R.id.menu_delete:
                // Confirming deletes every DAO row, removes the stored package set, refreshes
                // WatchRecordManager and then the statistics tab, in that order.
                DialogInterface.OnClickListener onConfirmClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new WatchedAppDao(MainActivity.this).clearAll();
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        sharedPreferences.edit().remove("key_watching_pkg").apply();
                        WatchRecordManager.refresh(MainActivity.this);
                        refreshWatchFragment();
                    }
                };
                DialogInterface.OnClickListener onCancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                new AlertDialog.Builder(this).setPositiveButton("Clear", onConfirmClickListener)
                        .setNegativeButton("Cancel", onCancelClickListener)
                        .setTitle("Clear all records").setMessage("All data removed cannot be recovery. \nStill clear ?").create().show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This opens a dialog with a search box and a three-column grid of installed apps; Add turns
     * the checked apps into watched apps. appList starts empty and is filled only by the search
     * runnable, so the grid has nothing to show until the user types.
     */
    private void showAddAppDialog() {
        final PackageManager packageManager = getPackageManager();
        // This empty set serves only as the default when no watched packages have been saved yet.
        final Set<String> defaultPkg = new HashSet<>();
        final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        final List<ApplicationInfo> appList = new ArrayList<>();
        // This holds positions in installedApplications, which stays the same while the dialog is
        // open, so a check outlives a new search.
        final List<Integer> selectedIndices = new ArrayList<>();

        final Dialog dialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_add_watched_app, null, false);
        dialog.setContentView(dialogView);
        final EditText nameEditText = dialogView.findViewById(R.id.app_name);
        final GridView appGrid = dialogView.findViewById(R.id.app_grid);
        dialogView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.add_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                // The stored set is copied before adding, because the set returned by
                // SharedPreferences must not be changed in place. A new set object also lets
                // putStringSet below store the change.
                Set<String> watchingPkg = new HashSet<>(preferences.getStringSet("key_watching_pkg", defaultPkg));
                WatchedAppDao dao = new WatchedAppDao(v.getContext());
                for (Integer index : selectedIndices) {
                    // This skips any index past the list end. Within that range the modulo leaves
                    // the index unchanged.
                    if (!installedApplications.isEmpty() && installedApplications.size() > index) {
                        ApplicationInfo info = installedApplications.get(index % installedApplications.size());
                        watchingPkg.add(info.packageName);
                        //虽然没有记录 但是有可能已经被手工添加到监控集合里面了
                        if (dao.findByPackageName(info.packageName) == null) {
                            // New rows start with a time and count of 0. An app that already has a
                            // row keeps its numbers, and adding a package that is already in the
                            // set changes nothing.
                            WatchedApp app = new WatchedApp();
                            app.setTime(0L);
                            app.setCount(0);
                            app.setPackageName(info.packageName);
                            dao.insert(app);
                        }
                    }
                }
                // The merged set is written even when nothing was checked. The dialog then closes
                // and the statistics tab refreshes.
                preferences.edit().putStringSet("key_watching_pkg", watchingPkg).apply();
                dialog.dismiss();
                refreshWatchFragment();
            }
        });
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // getCount also sets the grid's visibility, so a search with no matches hides the
                // grid, and the next search with matches shows it again.
                if (appList.size() == 0) {
                    appGrid.setVisibility(View.GONE);
                } else {
                    appGrid.setVisibility(View.VISIBLE);
                }
                return appList.size();
            }

            @Override
            public Object getItem(int position) {
                return appList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_add_watched_app, parent, false);
                }
                ImageView logoView = convertView.findViewById(R.id.logo);
                TextView appNameView = convertView.findViewById(R.id.app_name);
                final ImageView checkView = convertView.findViewById(R.id.check);
                // For example, an app at position 40 of the full list but drawn at grid position 2
                // is recorded as 40, and it shows as checked again in any later search that
                // includes it.
                final int index = installedApplications.indexOf(appList.get(position));
                logoView.setImageDrawable(packageManager.getApplicationIcon(appList.get(position)));
                appNameView.setText(packageManager.getApplicationLabel(appList.get(position)));
                // The check mark is set again on every bind because convertView is recycled.
                // Without this, a reused cell would keep the previous app's mark.
                checkView.setVisibility(selectedIndices.indexOf(index) != -1 ? View.VISIBLE : View.GONE);
                // A new listener is set on each bind so that it captures this cell's current index
                // and check view, not those of an app the cell showed earlier.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mark's visibility after the toggle decides the action: visible adds
                        // the index and hidden removes it.
                        checkView.setVisibility(checkView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        if (checkView.getVisibility() == View.VISIBLE) {
                            selectedIndices.add(index);
                        } else {
                            // indexOf gives the slot in the list, and the int overload of remove
                            // removes by slot. Passing index directly would remove by slot
                            // rather than by value.
                            selectedIndices.remove(selectedIndices.indexOf(index));
                        }
                    }
                });
                return convertView;
            }
        };

        // This rebuilds appList from every installed app whose label contains searchText, with
        // both sides lowercased so case does not matter; typing "MAP" matches a label "Maps". It
        // then notifies the adapter so the grid redraws.
        final Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                appList.clear();
                for (ApplicationInfo info : installedApplications) {
                    if (packageManager.getApplicationLabel(info).toString().toLowerCase().contains(searchText.toLowerCase())) {
                        appList.add(info);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change cancels the pending search and schedules a new one 382 ms later, so
                // the list is rebuilt only after typing pauses. Posting on the EditText runs the
                // search on the main thread, where the adapter has to be updated.
                searchText = s.toString();
                nameEditText.removeCallbacks(searchRunnable);
                nameEditText.postDelayed(searchRunnable, 382);
            }
        });
        appGrid.setAdapter(adapter);
        appGrid.setNumColumns(3);
        dialog.show();
    }

    /**
     * If the pager has never made position 0, this call creates, caches and refreshes a new
     * StatisticsFragment that is not attached. The instanceof check refreshes only a fragment of
     * that type.
     */
    private void refreshWatchFragment() {
        Fragment fragment = pagerAdapter.getItem(0);
        if (fragment instanceof StatisticsFragment) {
            ((StatisticsFragment) fragment).refresh();
        }
    }

    /**
     * Nothing happens until the menu exists. Tab 0 shows all three items and restarts the
     * rotation; tabs 1 and 2 hide them and stop it; any other position leaves the menu unchanged.
     */
    private void updateMenuForTab(int tabPosition) {
        if (addItem != null && deleteItem != null && luckwindItem != null) {
            switch (tabPosition) {
                case 0:
                    deleteItem.setVisible(true);
                    addItem.setVisible(true);
                    luckwindItem.setVisible(true);
                    startWindAnimation();
                    break;
                case 1:
                    deleteItem.setVisible(false);
                    addItem.setVisible(false);
                    luckwindItem.setVisible(false);
                    stopWindAnimation();
                    break;
                case 2:
                    deleteItem.setVisible(false);
                    addItem.setVisible(false);
                    luckwindItem.setVisible(false);
                    stopWindAnimation();
                    break;
            }
        }
    }

    private void startWindAnimation() {
        if (windImage != null && windAnimation != null) {
            windImage.startAnimation(windAnimation);
        }
    }

    /**
     * clearAnimation stops the rotation, and startWindAnimation can restart it later with the same
     * RotateAnimation object.
     */
    private void stopWindAnimation() {
        if (windImage != null) {
            windImage.clearAnimation();
        }
    }

    private void dismissLuckWindDialog() {
        // Only a dialog that is still showing is dismissed, so the delayed runnable does nothing
        // if the user already closed it.
        if (luckWindDialog != null && luckWindDialog.isShowing()) {
            luckWindDialog.dismiss();
        }
    }

    /**
     * The base back handling runs first, then ExitAppActivity starts and the exit ad is shown with
     * the application context rather than this closing activity. Slot 62 is released when that ad
     * closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, ExitAppActivity.class));
        showExitAd();
    }

    private void showExitAd() {
        AdCacheService.showFullScreen(62, getApplicationContext(), new AdDisplay.OnCloseListener() {
            @Override
            public void onClose() {
                AdCacheService.release(62);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Slot 62 is also released here, which covers the case where no exit ad was shown or
        // closed.
        super.onDestroy();
        AdCacheService.release(62);
    }
}
