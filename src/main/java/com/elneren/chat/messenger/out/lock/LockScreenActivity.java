/*
 * An activity that can appear over the keyguard and has a single button that finishes it.
 * FLAG_SHOW_WHEN_LOCKED lets the window show while the device is locked; finishing only closes
 * this screen, and any keyguard stays in place for the user to dismiss.
 */
package com.elneren.chat.messenger.out.lock;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ad.sdk.BaseActivity;
import com.elneren.chat.messenger.R;

/** The time over the keyguard, and a button that unlocks. */
public class LockScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
