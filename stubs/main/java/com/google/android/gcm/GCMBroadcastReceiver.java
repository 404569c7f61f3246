/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm.GCMBroadcastReceiver),
 * which no Maven registry serves: hands the GCM broadcasts (REGISTRATION, RECEIVE) to the app's
 * GCMIntentService, in-process.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMBaseIntentService.deliver(context, intent);
    }
}
