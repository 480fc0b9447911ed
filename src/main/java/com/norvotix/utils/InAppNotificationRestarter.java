/*
 * Starts InAppNotificationService with "fromBroadcast" set, which makes its check run with no
 * delay. Any exception from starting the service goes to eg.g_2.a().d instead of propagating.
 */
package com.norvotix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InAppNotificationRestarter extends BroadcastReceiver {
    public InAppNotificationRestarter() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent i = new Intent(context, InAppNotificationService.class);
            i.putExtra("fromBroadcast", true);
            context.startService(i);
        } catch (Exception e) {
            eg.g_2.a().d(e);
        }
    }
}
