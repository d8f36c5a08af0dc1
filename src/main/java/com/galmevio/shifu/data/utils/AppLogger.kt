/*
 * Reports a Throwable either to Logcat under one tag with its stack trace, or to Crashlytics as a
 * recorded exception.
 */
package com.galmevio.shifu.data.utils

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

object AppLogger {
    private const val TAG = "Shifu"

    fun e(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    fun toCrashlytics(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
