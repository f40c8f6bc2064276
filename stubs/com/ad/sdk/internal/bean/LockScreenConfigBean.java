// Stand-in for the ad SDK's lock screen config (an ad service, not rebuilt): status read from the
// JSON text, 0 when absent or unreadable.
package com.ad.sdk.internal.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenConfigBean {
    public int status;

    public LockScreenConfigBean(String json) {
        try {
            status = new JSONObject(json).optInt("status", 0);
        } catch (JSONException e) {
            status = 0;
        }
    }
}
