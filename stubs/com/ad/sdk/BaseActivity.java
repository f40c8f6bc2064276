// Stand-in for the ad SDK's activity base class (an ad service, not rebuilt).
package com.ad.sdk;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
