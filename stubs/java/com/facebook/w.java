// Stand-in for the Facebook SDK (not served): ProfileTracker (b = receiver, c = broadcast manager, d = isTracking).
// Tracks from construction on, as the SDK's does; l.a must have run first.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class w {
    public BroadcastReceiver b;
    public LocalBroadcastManager c;
    public boolean d;

    public w() {
        // This receiver ignores broadcasts; the SDK's tracker calls onCurrentProfileChanged.
        b = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        c = LocalBroadcastManager.getInstance(l.context);
        c.registerReceiver(b, new IntentFilter("com.facebook.sdk.ACTION_CURRENT_PROFILE_CHANGED"));
        d = true;
    }
}
