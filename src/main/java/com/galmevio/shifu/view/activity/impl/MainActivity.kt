/*
 * The activity the launcher opens; its companion schedules the basket reminder as a broadcast to
 * AlarmReceiver.
 */
package com.galmevio.shifu.view.activity.impl

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.galmevio.shifu.notification.notification.AlarmReceiver

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * One hour: 60 × 60 × 1000 = 3,600,000 ms.
         */
        private const val BASKET_PUSH_DELAY_MS = 60 * 60 * 1000L

        /**
         * Sets the basket reminder again for later, so that it shows once the app has left the foreground.
         */
        @JvmStatic
        fun generateBasketPush(context: Context) {
            val intent = Intent(context, AlarmReceiver::class.java).putExtra("notificationType", "basket")
            // Request code 0 and FLAG_UPDATE_CURRENT yield the same PendingIntent on every call.
            // Its extras are therefore refreshed, and set replaces the pending basket alarm rather
            // than adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + BASKET_PUSH_DELAY_MS, pendingIntent)
        }
    }
}
