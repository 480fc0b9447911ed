/*
 * Turns incoming messages into system notifications and stores new tokens through AppActions. q
 * shows a notification only when v0() is present. showNotification scans the message's data map: a
 * "url" key becomes the tap target, and an "offer" key is passed straight to AppActions. Without a
 * url entry, tapping opens SplashActivity. Every notification goes to the "General" channel under
 * id 0.
 */
package com.norvotix.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import c1.k_2;

import com.norvotix.activities.SplashActivity;
import com.norvotix.finnish.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

public class FireBaseMessageExtend extends FirebaseMessagingService {
    @Override
    public void q(com.google.firebase.messaging.d_2 remoteMessage) {
        super.q(remoteMessage);

        if (remoteMessage.v0() != null) {
            showNotification(remoteMessage);
        }
    }

    @Override
    public void s(String token) {
        super.s(token);

        AppActions.saveMessagingToken(this, token);
    }

    public final void showNotification(com.google.firebase.messaging.d_2 message) {

        Intent pendingIntent = null;

        // Keys other than "url" and "offer" are ignored; if both appear in one message, each is
        // acted on.
        if (message.u0().size() > 0) {
            Map<String, String> data = message.u0();
            for (String key : data.keySet()) {
                switch (key) {
                    case "url":
                        pendingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(key))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    case "offer":
                        // The key and value are appended as a query to a fixed base address, so a
                        // value of 42 ends the link with offer=42.
                        AppActions.handleOfferLink(this, "https://www.offers.example/?" + key + "=" + data.get(key));
                        break;
                }
            }
        }

        // Default target is SplashActivity with CLEAR_TOP, which clears any activities above it in
        // its task.
        if (pendingIntent == null) {
            pendingIntent = new Intent(this, SplashActivity.class);
            pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // FLAG_ONE_SHOT lets the wrapped intent be sent only once.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                pendingIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // A missing title or body becomes an empty string.
        String notificationTitle = message.v0().c() != null ? message.v0().c() : "";
        String notificationBody = message.v0().a() != null ? message.v0().a() : "";

        // The "General" id here matches the channel created below.
        k_2.e_2 notification = new k_2.e_2(this, "General")
                .D(R.drawable.notification_icon)
                .o(notificationTitle)
                .n(notificationBody)
                .h(true)
                .E(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .j(d1.a_2.c(this, R.color.orange_app_base_color))
                .k(true)
                .m(intent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                "General",
                getString(R.string.notification_channel_general_description),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel whose id already exists does not make a duplicate, so this runs on
        // every message.
        notificationManager.createNotificationChannel(channel);
        // Fixed id 0, so each new notification replaces the previous one.
        notificationManager.notify(0, notification.c());
    }
}
