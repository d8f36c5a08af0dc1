/*
 * Starts the app under Robolectric and checks three things: App is the application class, the
 * launcher intent opens MainActivity and it stays open, and each graph binding returns one shared
 * instance.
 */
package com.galmevio.shifu

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.epayments.unipay.api.IUniPayApi
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.utils.constants.Constants

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherStartsMainActivityWithTheKodeinGraph() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)

        // The launch intent comes from the manifest's launcher activity; !! fails the test if
        // there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // setup() takes the activity through create, start and resume until it is visible.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertFalse(activity.isFinishing)

        val kodein = KodeinX.kodein
        assertTrue(kodein.instance<IPreferencesManager>() is PreferencesManager)
        // assertSame compares references, so a binding that built a new object on each call would
        // fail here.
        assertSame(kodein.instance<Constants>(), kodein.instance<Constants>())
        assertSame(kodein.instance<TelegramLogger>(), kodein.instance<TelegramLogger>())
        // Resolving IUniPayApi also builds the Retrofit client from the URL held in Constants.
        assertSame(kodein.instance<IUniPayApi>(), kodein.instance<IUniPayApi>())
    }
}
