// Stand-in for the ad SDK's application base class (an ad service, not rebuilt).
package com.ad.sdk;

import android.app.Application;

public class BaseApplication extends Application {
}
