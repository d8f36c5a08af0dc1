/*
 * Points the logger's base URL at a MockWebServer and reads back the sendMessage forms it
 * receives. The tests check message splitting, the identifier header, the on/off setting, the
 * second chat for a named instance and the logging of payment calls.
 */
package com.galmevio.shifu.data.utils

import android.preference.PreferenceManager

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.epayments.unipay.api.IUniPayApi
import com.galmevio.shifu.epayments.unipay.entities.StatusRequest
import com.galmevio.shifu.view.utils.constants.Constants

import java.net.URLDecoder
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TelegramLoggerTest {
    private val server = MockWebServer()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private lateinit var constants: Constants

    @Before
    fun setUp() {
        // A dispatcher answers any number of requests, on any path, with the same body; that body
        // also parses as a StatusResponse for the payment test.
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"data":{"Status":"COMPLETED"}}""")
        })
        server.start()
        // Constants is shared through the graph, so the logger resolved later in each test sees
        // this URL.
        constants = KodeinX.kodein.instance()
        constants.telegramApiUrl = server.url("/").toString()
        // commit writes synchronously, so 555 is stored before anything is logged and then appears
        // in the identifier.
        prefs.edit().putString("userNumber", "555").commit()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun logger(): TelegramLogger = KodeinX.kodein.instance()

    // The sendMessage forms that reach the Bot API, as chat_id and text
    private fun messages(): List<Pair<String, String>> = generateSequence { server.takeRequest(1, TimeUnit.SECONDS) }
            .filter { it.path.endsWith("/sendMessage") }
            .map { request ->
                val form = request.body.readUtf8().split("&")
                        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                // getValue fails the test when a field is missing. The sequence stops after the
                // first second with no request, and takeRequest consumes what it reads, so each
                // call sees only newer requests.
                form.getValue("chat_id") to form.getValue("text")
            }.toList()

    @Test
    fun forceLogSendsLongMessagesInPartsWithTheIdentifier() {
        // Expected prefix of every part: a first line ending in the stored number 555, a second
        // line, the install id, then a blank line.
        val identifier = "Android 1.0 555\ncom.example.restaurant\n" +
                KodeinX.kodein.instance<IPreferencesManager>().instanceId + "\n\n"
        // 9000 digits, 1234567890 repeated, so any lost or repeated slice changes the joined text.
        val message = (1..9000).joinToString("") { (it % 10).toString() }
        logger().forceLog(message)

        val parts = messages()
        // Each part, identifier included, holds at most 4000 characters. Two parts therefore hold
        // fewer than 8000, and the 9000 digits need three.
        assertEquals(3, parts.size)
        for ((chatId, text) in parts) {
            assertEquals("<TELEGRAM_CHAT_ID>", chatId)
            assertTrue(text.length <= 4000 && text.startsWith(identifier))
        }
        assertEquals(message, parts.joinToString("") { it.second.removePrefix(identifier) })
    }

    @Test
    fun logSendsOnlyWhenTheSettingIsOn() {
        // The setting starts false, so log sends nothing, while forceLog in the other tests sends
        // regardless of it.
        logger().log("off")
        assertTrue(messages().isEmpty())

        constants.settings.sendTelegramLog = true
        logger().log("on")
        assertTrue(messages().single().second.endsWith("on"))
    }

    @Test
    fun messagesGoToTheInstanceChatWhenThisInstanceIsNamed() {
        val instanceId = KodeinX.kodein.instance<IPreferencesManager>().instanceId
        // Naming this install's own id as the log source makes each message go to a second chat as
        // well.
        prefs.edit().putString("telegramLogFromInstance", instanceId).commit()
        logger().forceLog("hello")
        assertEquals(setOf("<TELEGRAM_CHAT_ID>", "<TELEGRAM_INSTANCE_CHAT_ID>"), messages().map { it.first }.toSet())
    }

    @Test
    fun uniPayRequestsAreLogged() {
        // Using the same server as the payment base URL lets checkStatus succeed and lets its
        // interceptor log the call.
        constants.uniPayApiUrl = constants.telegramApiUrl
        constants.settings.sendTelegramLog = true
        KodeinX.kodein.instance<IUniPayApi>().checkStatus(StatusRequest()).blockingGet()
        // The logged line holds the method and the full URL, which is the base URL plus
        // checkstatus.
        assertTrue(messages().any { it.second.contains("POST ${constants.uniPayApiUrl}checkstatus") })
    }
}
