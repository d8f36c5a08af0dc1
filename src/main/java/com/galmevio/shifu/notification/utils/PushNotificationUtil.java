/*
 * Helpers for push messages carried as Bundle extras. The check methods classify a bundle by which
 * keys it holds, and getProductId reads the product key. createNotification turns the title and
 * body keys into a notification that reopens MainActivity with the same extras, and cleanBundle
 * empties a bundle in place. The class has no instances; its two public static fields are shared
 * across the process.
 */
package com.galmevio.shifu.notification.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.galmevio.shifu.R;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.utils.TextHelper;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class PushNotificationUtil {

    private PushNotificationUtil() {
    }

    public static boolean openPushNotificationList = false;
    public static String productId;

    private static final String PUSH_DATA_PRODUCT_ID = "product_id";
    private static final String PUSH_DATA_TITLE = "title";
    private static final String PUSH_DATA_MESSAGE = "body";

    /**
     * product_id, title and body must all be present as strings. A bundle lacking any one of them,
     * or a null bundle, is not a product notification.
     */
    public static boolean checkIsProductNotification(Bundle extras) {
        return extras != null &&
                extras.getString(PUSH_DATA_PRODUCT_ID) != null &&
                extras.getString(PUSH_DATA_TITLE) != null &&
                extras.getString(PUSH_DATA_MESSAGE) != null;
    }

    /**
     * Only the presence of google.message_id is checked, and a null bundle yields false.
     */
    public static boolean checkIsFirebaseNotification(Bundle extras) {
        return extras != null && extras.getString("google.message_id") != null;
    }

    /**
     * The phone number is normalised with TextHelper.formatPhoneNumber first. The message counts
     * as addressed here only when it carries google.message_id and its from value ends with that
     * normalised number.
     */
    public static boolean checkIsFirebaseNotificationOnlyForMe(Bundle extras, String phoneNumber) {
        phoneNumber = TextHelper.formatPhoneNumber(phoneNumber);
        return extras != null && extras.getString("google.message_id") != null &&
                extras.getString("from") != null &&
                Objects.requireNonNull(extras.getString("from")).endsWith(phoneNumber);
    }

    /**
     * Every key is removed, so the same Bundle object is left empty for callers that still hold
     * it. A null bundle throws.
     */
    public static void cleanBundle(Bundle extras) {
        // Copy the keys so removing entries does not disturb the iteration
        Set<String> keys = new HashSet<>(extras.keySet());
        for (String key : keys) {
            extras.remove(key);
        }
    }

    public static String getProductId(Bundle extras) {
        // Returns null when the key is absent; extras must not be null.
        return extras.getString(PUSH_DATA_PRODUCT_ID);
    }

    public static Notification createNotification(Context context, Bundle extras) {
        Intent onClickIntent = new Intent(context, MainActivity.class);
        // The whole push payload rides along on the click intent, so MainActivity receives
        // product_id and the other keys.
        onClickIntent.putExtras(extras);
        // Request code -1 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a fresh one. The newest extras are therefore delivered, and intents from older
        // notifications stop working.
        PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, -1, onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = context.getString(R.string.app_name);
            // The channel id must equal the one passed to the builder below. This channel has no
            // sound, badge, lights or vibration.
            NotificationChannel notificationChannel = new NotificationChannel("com.ithinkers.syrovarnia", appName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(context.getString(R.string.app_name));
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // When the manager is null, channel creation is skipped but the notification is still
            // built and returned.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The notification is only built here, not posted; the caller decides when and under which
        // id to show it.
        return new NotificationCompat.Builder(context, "com.ithinkers.syrovarnia")
                .setContentIntent(onClickPendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(0)
                .setContentTitle(extras.getString(PUSH_DATA_TITLE))
                .setContentText(extras.getString(PUSH_DATA_MESSAGE))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
    }
}
