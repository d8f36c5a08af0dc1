/*
 * Forwards log text to Telegram chats through the Bot API sendMessage method. Callers push text
 * through log or forceLog, and sendMessageToTelegram prefixes it with a per-device identifier,
 * cuts it into pieces and emits them on one or two PublishSubjects. The subscriptions built in
 * init post every piece on the io scheduler with a blocking OkHttp call. The second chat only gets
 * messages when the stored instance id equals the preference telegramLogFromInstance.
 */
package com.galmevio.shifu.data.utils

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.math.min

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

class TelegramLogger {
    private val pref: IPreferencesManager = KodeinX.kodein.instance()
    internal val constants: Constants = KodeinX.kodein.instance()

    /**
     * Public so another OkHttp client can add it: every line it produces at BODY level, headers
     * and bodies included, is passed to log and so reaches Telegram when sending is enabled.
     */
    val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            this@TelegramLogger.log(message)
        }
    }).apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    private val telegramChatId = "<TELEGRAM_CHAT_ID>"
    private val telegramToken = "<TELEGRAM_BOT_TOKEN>"
    private var telegramSubject = PublishSubject.create<String>()
    private val telegramChatIdForInstance = "<TELEGRAM_INSTANCE_CHAT_ID>"
    private var instanceLogger = PublishSubject.create<String>()
    /**
     * Null until the first send, then cached, so a later change of either preference does not
     * affect this logger.
     */
    private var logFromInstance: Boolean? = null

    init {
        // A separate interceptor with its default logger, so the sendMessage requests made here
        // are not passed back into log.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        val okHttpClient = OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build()

        // Sends every message of the subject to the given Telegram chat
        fun subscribe(subject: PublishSubject<String>, token: String, chatId: String) {
            // Each message is handled on an io thread, where execute blocks. The response is
            // closed without being read, and an IOException is caught inside the lambda, so it is
            // only logged and later messages are still sent.
            subject.observeOn(Schedulers.io())
                    .subscribe { message ->
                        val request = Request.Builder()
                                .url("${constants.telegramApiUrl}bot$token/sendMessage")
                                .post(FormBody.Builder()
                                        .add("chat_id", chatId)
                                        .add("text", message)
                                        .build())
                                .build()
                        try {
                            okHttpClient.newCall(request).execute().close()
                        } catch (e: IOException) {
                            AppLogger.e(e)
                        }
                    }
        }

        subscribe(telegramSubject, telegramToken, telegramChatId)
        subscribe(instanceLogger, telegramToken, telegramChatIdForInstance)
    }

    private var logIdentifier: String? = null

    /**
     * Sends regardless of constants.settings.sendTelegramLog.
     */
    fun forceLog(message: String) {
        sendMessageToTelegram(message)
    }

    fun log(message: String) {
        if (constants.settings.sendTelegramLog) {
            sendMessageToTelegram(message)
        }
    }

    private fun sendMessageToTelegram(message: String) {
        // The main chat gets every message, and the instance chat gets it as well only when
        // logFromInstance is true.
        sendMessageToTelegram(telegramSubject, message)
        if (logFromInstance == null) {
            logFromInstance = pref.instanceId == pref.telegramLogFromInstance
        }
        if (logFromInstance == true) {
            sendMessageToTelegram(instanceLogger, message)
        }
    }

    private fun sendMessageToTelegram(subject: PublishSubject<String>, message: String) {
        // Built once from the user number and the instance id and reused afterwards. A message
        // that already starts with it is not prefixed a second time.
        if (logIdentifier == null) logIdentifier = "Android 1.0 " + pref.userNumber + "\ncom.example.restaurant\n" + pref.instanceId + "\n\n"
        var message = message
        if (!message.startsWith(logIdentifier!!))
            message = logIdentifier + message
        // Sends the message in parts of at most 4000 characters, each one starting with the identifier
        while (message.length > logIdentifier!!.length) {
            // Example with a 50-character identifier and 9000 characters in total: pieces of 4000,
            // 4000 and 1100 characters are emitted, the last two starting with the re-added
            // identifier. The loop stops once only the identifier is left, so an empty message
            // sends nothing.
            val end = min(message.length, 4000)
            subject.onNext(message.substring(0, end))
            message = logIdentifier + message.substring(end, message.length)
        }
    }
}
