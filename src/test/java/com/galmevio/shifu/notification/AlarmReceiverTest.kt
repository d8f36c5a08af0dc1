/*
 * Sends notificationType broadcasts straight to AlarmReceiver and uses Robolectric shadows to
 * check what is posted. It checks the text, the screen a tap opens and its extras, and, for the
 * basket type, whether the receiver posts or sets its alarm again.
 */
package com.galmevio.shifu.notification

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager

import com.galmevio.shifu.R
import com.galmevio.shifu.notification.notification.AlarmReceiver
import com.galmevio.shifu.view.activity.impl.EstimateActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun broadcast(type: String, orderId: String? = null) {
        // putExtra with a null order id still adds the key, with a null value.
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java)
                .putExtra("notificationType", type).putExtra("order_id", orderId))
        // Idling the main looper delivers the broadcast before the notifications are inspected.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single() fails when no notification or more than one was posted.
     */
    private fun posted(): Notification = shadowOf(notificationManager).allNotifications.single()

    // The screen that a tap on the notification opens
    private fun tapIntent(notification: Notification): Intent =
            shadowOf(notification.contentIntent).savedIntents.last()

    /**
     * Checks the text and the class of the screen a tap opens, then returns the tap intent so
     * callers can check its extras. component!! fails if that intent is not explicit.
     */
    private fun assertPosted(text: String, screen: Class<*>): Intent {
        val notification = posted()
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT))
        return tapIntent(notification).also { assertEquals(screen.name, it.component!!.className) }
    }

    @Test
    fun orderingNeedsAUserNumberAndOpensEstimate() {
        // No userNumber is stored yet, so an ordering broadcast posts nothing.
        broadcast("ordering", "17")
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())

        // commit stores the number synchronously, before the second broadcast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userNumber", "555").commit()
        broadcast("ordering", "17")
        val intent = assertPosted(app.getString(R.string.thank_to_order), EstimateActivity::class.java)
        assertEquals("click", intent.getStringExtra("order"))
        assertEquals("17", intent.getStringExtra("order_id"))
    }

    @Test
    fun orderReviewOpensOrderReview() {
        broadcast("order_review", "18")
        val intent = assertPosted(app.getString(R.string.thank_to_order), OrderReviewActivity::class.java)
        assertEquals("18", intent.getStringExtra("order_id"))
    }

    @Test
    fun basketInTheBackgroundIsPosted() {
        // An empty process list shows the app as not in the foreground, so the reminder is posted.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        broadcast("basket")
        val intent = assertPosted(app.getString(R.string.food_is_in_the_basket), MainActivity::class.java)
        assertEquals("click", intent.getStringExtra("basket"))
    }

    @Test
    fun basketInTheForegroundSetsTheAlarmAgain() {
        val alarmManager = app.getSystemService(AlarmManager::class.java)
        // Without setProcesses the app counts as in the foreground. The broadcast therefore posts
        // nothing, and the alarm found afterwards is the one the receiver set.
        assertNull(shadowOf(alarmManager).nextScheduledAlarm)
        broadcast("basket")
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())

        // The alarm must lead back to AlarmReceiver with type basket, as generateBasketPush builds
        // it.
        val alarm = shadowOf(shadowOf(alarmManager).nextScheduledAlarm!!.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, alarm.component!!.className)
        assertEquals("basket", alarm.getStringExtra("notificationType"))
    }

    @Test
    fun otherTypesShowTheAppName() {
        // A type not handled above posts the app name and opens MainActivity.
        broadcast("promo")
        assertPosted(app.getString(R.string.app_name), MainActivity::class.java)
    }
}
