/*
 * Checks PushNotificationUtil on a sample push Bundle. The tests cover telling product and
 * Firebase pushes apart, matching the topic against the user's phone number, reading the product
 * id, emptying the bundle, and building a notification that opens MainActivity with the extras.
 */
package com.galmevio.shifu.notification

import android.app.Notification
import android.os.Bundle

import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.galmevio.shifu.view.activity.impl.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationUtilTest {
    private fun push() = Bundle().apply {
        putString("product_id", "p1")
        putString("title", "New dish")
        putString("body", "Try it today")
        putString("google.message_id", "m1")
        // The topic holds 995599123456, the digits of the first number tested below.
        putString("from", "/topics/995599123456")
    }

    @Test
    fun tellsPushesApart() {
        val push = push()
        assertTrue(PushNotificationUtil.checkIsProductNotification(push))
        assertTrue(PushNotificationUtil.checkIsFirebaseNotification(push))
        // Punctuation in the number does not matter, but a number with other digits does not
        // match.
        assertTrue(PushNotificationUtil.checkIsFirebaseNotificationOnlyForMe(push, "+995 (599) 12-34-56"))
        assertFalse(PushNotificationUtil.checkIsFirebaseNotificationOnlyForMe(push, "+995 (599) 65-43-21"))
        assertEquals("p1", PushNotificationUtil.getProductId(push))

        // A bundle with only a title passes none of the checks.
        val other = Bundle().apply { putString("title", "t") }
        assertFalse(PushNotificationUtil.checkIsProductNotification(other))
        assertFalse(PushNotificationUtil.checkIsFirebaseNotification(other))
        assertFalse(PushNotificationUtil.checkIsFirebaseNotificationOnlyForMe(other, "+995 (599) 12-34-56"))
    }

    @Test
    fun cleanBundleEmptiesIt() {
        val push = push()
        PushNotificationUtil.cleanBundle(push)
        // Emptying covers every key, the Firebase ones included.
        assertTrue(push.isEmpty)
    }

    @Test
    fun notificationOpensMainActivityWithTheExtras() {
        val notification = PushNotificationUtil.createNotification(RuntimeEnvironment.getApplication(), push())
        assertEquals("New dish", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Try it today", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is what a tap starts; the product id rides on it as an extra.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("p1", intent.getStringExtra("product_id"))
    }
}
