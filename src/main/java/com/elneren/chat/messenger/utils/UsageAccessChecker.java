/*
 * Asks AppOpsManager whether the usage-stats operation is allowed for this app's uid and package
 * name.
 */
package com.elneren.chat.messenger.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class UsageAccessChecker {

    /** True when the user has allowed this app usage access. Needs API 21. */
    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED,
        // MODE_DEFAULT included, counts as no access.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}
