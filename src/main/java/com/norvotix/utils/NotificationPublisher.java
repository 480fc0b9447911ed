/*
 * Posts a ready-built Notification carried in a broadcast, under the id from the same intent (0 if
 * absent). Id 111 is gated on the purchase and payment check.
 */
package com.norvotix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import payments.PaymentStore;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * The sender must put the id and the Notification into the intent under these keys.
     */
    public static String notificationIdKey = "notification-id";
    public static String notificationKey = "notification";

    @Override
    public void onReceive(final Context context, Intent intent) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        Notification notification =  intent.getParcelableExtra(notificationKey);
        int id = intent.getIntExtra(notificationIdKey, 0);

        boolean shouldNotify = true;

        // The payment reminder is only shown while payment is still required
        if(id == 111)
        {
            // If any step of the check throws, shouldNotify keeps its initial true and the
            // reminder is posted anyway.
            try
            {
                shouldNotify = !PaymentStore.getInstance(context).isPurchased(AppUtils.getProductId(context))
                        && AppActions.isPaymentRequired(context, PaymentStore.getInstance(context)
                                .getPaymentState("com.fel.all.subscription").getSubscriptionState().getUserInfo());
            }catch (Exception e)
            {}
        }

        if (shouldNotify && notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }
}
