/*
 * Binds one switch to the boolean preference key_notification_state, which defaults to true, and
 * after each change calls MainActivity.updateNotification so the shown notification follows the
 * switch.
 */
package com.elneren.chat.messenger.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.elneren.chat.messenger.MainActivity;
import com.elneren.chat.messenger.R;

/** Turns the notification shortcut on and off. */
public class SettingFragment extends Fragment {

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        CompoundButton notificationSwitch = view.findViewById(R.id.notification_switch);
        // setChecked runs before the listener is attached, so showing the stored state neither
        // writes it back nor touches the notification.
        notificationSwitch.setChecked(preferences.getBoolean("key_notification_state", true));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once, so code reading them right
                // after already sees isChecked, while the disk write happens later.
                preferences.edit().putBoolean("key_notification_state", isChecked).apply();
                MainActivity.updateNotification(buttonView.getContext());
            }
        });
        return view;
    }
}
