/*
 * Lists every WatchedAppDao row with the installed app's icon and label and a line of launches and
 * time. refresh builds a new adapter from findAll each time it is called, so the list shows what
 * the database held at that moment; onViewCreated calls it once, and other code can call it again
 * after the rows change.
 */
package com.elneren.chat.messenger.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.chat.messenger.R;
import com.elneren.chat.messenger.WatchedApp;
import com.elneren.chat.messenger.WatchedAppDao;

import java.util.Locale;

/** Today's launches and foreground time of each watched app. */
public class StatisticsFragment extends ListFragment {

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /** Reloads the list from the records; does nothing while the fragment has no view. */
    public void refresh() {
        // The early return lets refresh be called at any time, even before the view exists;
        // onViewCreated loads the list once it does.
        if (getView() == null) {
            return;
        }
        final PackageManager packageManager = getContext().getPackageManager();
        // findAll runs on the calling thread and the adapter keeps that list, so later database
        // changes show only after another refresh.
        setListAdapter(new ArrayAdapter<WatchedApp>(getContext(), R.layout.item_watched_app, R.id.app_name,
                new WatchedAppDao(getContext()).findAll()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                WatchedApp app = getItem(position);
                ImageView logoView = view.findViewById(R.id.logo);
                TextView appNameView = view.findViewById(R.id.app_name);
                try {
                    // The app is looked up by package each time a row is drawn; flag 0 asks for no
                    // extra info.
                    ApplicationInfo info = packageManager.getApplicationInfo(app.getPackageName(), 0);
                    logoView.setImageDrawable(packageManager.getApplicationIcon(info));
                    appNameView.setText(packageManager.getApplicationLabel(info));
                } catch (PackageManager.NameNotFoundException e) {
                    // No longer installed.
                    logoView.setImageDrawable(packageManager.getDefaultActivityIcon());
                    appNameView.setText(app.getPackageName());
                }
                // Integer division drops the milliseconds: 3,725,999 ms gives 3725 seconds, shown
                // as 01:02:05; hours are not wrapped, so 100 hours shows as 100:00:00.
                long seconds = app.getTime() / 1000;
                ((TextView) view.findViewById(R.id.usage)).setText(String.format(Locale.US, "%d times, %02d:%02d:%02d",
                        app.getCount(), seconds / 3600, seconds / 60 % 60, seconds % 60));
                return view;
            }
        });
    }
}
