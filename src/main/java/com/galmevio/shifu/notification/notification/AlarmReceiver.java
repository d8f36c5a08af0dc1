/*
 * Turns an alarm broadcast into a status-bar notification. onReceive picks a message and a target
 * activity from the notificationType extra, and copies order_id when it is given. It then wraps
 * the target in a back stack, builds the notification and posts it under a fixed id. For the
 * basket type it first asks isAppForeground; when the app's process is in front, it hands off to
 * MainActivity.generateBasketPush and posts nothing itself.
 */
package com.galmevio.shifu.notification.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.github.salomonbrys.kodein.TypesKt;
import com.galmevio.shifu.R;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.view.activity.impl.EstimateActivity;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The channel created below and the builder both use this id, and they must match for the
     * notification to show on Android O and later.
     */
    private final static String CHANNEL_ID = "com.ithinkers.syrovarnia";

    /**
     * Resolved from the KodeinX container when the receiver is constructed, so that container must
     * be set up before any broadcast arrives.
     */
    private final IPreferencesManager mPref = KodeinX.kodein.Instance(TypesKt.TT(IPreferencesManager.class), null);

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intentIn) {
        String message;
        Intent intentOut;

        switch (intentIn.getStringExtra("notificationType")) {
            case "ordering":
                // Ordering reminders are dropped when no user number is stored, so nothing is
                // posted for a user without one.
                if (TextUtils.isEmpty(mPref.getUserNumber()))
                    return;

                message = context.getString(R.string.thank_to_order);
                intentOut = new Intent(context, EstimateActivity.class);
                intentOut.putExtra("order", "click");
                String orderId = intentIn.getStringExtra("order_id");
                // order_id is copied only when present, so the target activity sees an absent
                // extra rather than a null value.
                if (orderId != null)
                    intentOut.putExtra("order_id", orderId);
                break;
            case "order_review":
                message = context.getString(R.string.thank_to_order);
                intentOut = new Intent(context, OrderReviewActivity.class);
                String reviewOrderId = intentIn.getStringExtra("order_id");
                if (reviewOrderId != null)
                    intentOut.putExtra("order_id", reviewOrderId);
                break;
            case "basket":
                if (isAppForeground(context)) {
                    MainActivity.generateBasketPush(context);
                    return;
                }
                message = context.getString(R.string.food_is_in_the_basket);
                intentOut = new Intent(context, MainActivity.class);
                intentOut.putExtra("basket", "click");
                break;
            default:
                // Any other type falls back to the app name as its text and opens MainActivity
                // with no extras.
                message = context.getResources().getString(R.string.app_name);
                intentOut = new Intent(context, MainActivity.class);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // EstimateActivity's declared parent chain goes under every target, including MainActivity
        // and OrderReviewActivity, so Back from the opened screen follows that chain.
        stackBuilder.addParentStack(EstimateActivity.class);
        stackBuilder.addNextIntent(intentOut);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later alarm that opens the same activity
        // reuses the existing PendingIntent and replaces its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibrate pattern alternates wait and vibrate times in milliseconds: wait 1 s, vibrate
        // 1 s, wait 1 s, vibrate 1 s, wait 1 s. BigTextStyle repeats the message so that long text
        // expands instead of being cut to one line.
        Notification notification= new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(message)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "NotificationDemo",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists is accepted and does not reset settings
            // the user has changed.
            notificationManager.createNotificationChannel(channel);
        }

        // With the fixed id 0, each new alarm replaces the previous notification from this
        // receiver instead of stacking next to it.
        notificationManager.notify(0, notification);
    }

    /**
     * Returns true only when a running process whose name equals the package name reports
     * IMPORTANCE_FOREGROUND. A missing ActivityManager or process list counts as background.
     */
    private boolean isAppForeground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();

        if (apps == null) {
            return false;
        }

        String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo app : apps) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    app.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
