/*
 * A process-wide singleton that, once started, opens LockScreenActivity each time the system
 * broadcasts ACTION_SCREEN_OFF. start registers one anonymous receiver on the application context
 * and remembers that context, so repeated calls from different activities add no more receivers;
 * no reference to the receiver is kept, so it stays registered for the life of the process.
 */
package com.elneren.chat.messenger.out.lock.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elneren.chat.messenger.out.lock.LockScreenActivity;

/** Shows the lock screen each time the screen goes off. */
public class LockScreenManager {
    private static final LockScreenManager instance = new LockScreenManager();
    private Context registeredContext;

    public static LockScreenManager getInstance() {
        return instance;
    }

    /** Registers the receiver once for the application context; later calls do nothing. */
    public void start(Context context) {
        // The application context is the same object on every call, which the identity check
        // relies on, and it keeps the receiver from being tied to the calling activity.
        Context appContext = context.getApplicationContext();
        if (appContext == registeredContext) {
            return;
        }
        registeredContext = appContext;
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start one from it.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
