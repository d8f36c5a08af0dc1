/*
 * Builds the app's Kodein graph and stores it in KodeinX.kodein, where other code and the tests
 * fetch instances. Every binding is a singleton, so one Constants, one TelegramLogger and one
 * preferences manager are shared. The payment API client takes its base URL and its logging
 * interceptor from those shared objects when it is first resolved.
 */
package com.galmevio.shifu

import android.app.Application
import android.content.Context

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.epayments.unipay.api.IUniPayApi
import com.galmevio.shifu.view.utils.constants.Constants

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class App : Application() {

    // The graph is set up here, before the manifest's receivers are created; its singletons are lazy
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // KodeinX.kodein is lateinit, so reading it before this assignment throws
        // UninitializedPropertyAccessException.
        KodeinX.kodein = Kodein {
            bind<IPreferencesManager>() with singleton { PreferencesManager(this@App) }
            bind<Constants>() with singleton { Constants() }
            bind<TelegramLogger>() with singleton { TelegramLogger() }
            // Retrofit fixes the base URL when the client is built and needs it to end in '/'. A
            // later edit to Constants.uniPayApiUrl does not reach a client that was already
            // resolved.
            bind<IUniPayApi>() with singleton {
                Retrofit.Builder()
                        .baseUrl(instance<Constants>().uniPayApiUrl)
                        .client(OkHttpClient.Builder()
                                .addInterceptor(instance<TelegramLogger>().loggingInterceptor)
                                .build())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(IUniPayApi::class.java)
            }
        }
    }
}
