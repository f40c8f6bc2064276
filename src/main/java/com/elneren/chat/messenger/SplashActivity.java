/*
 * Forwards straight to MainActivity and finishes itself, so the launcher entry never stays on the
 * back stack under the main screen.
 */
package com.elneren.chat.messenger;

import android.content.Intent;
import android.os.Bundle;

import com.ad.sdk.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
