/*
 * Reads each value from the default SharedPreferences, keyed by the property name, on every
 * access, so writes made elsewhere show at once. apply updates memory immediately, so instanceId
 * stays the same after its first read.
 */
package com.galmevio.shifu.data.preference

import android.content.Context
import android.preference.PreferenceManager

import java.util.UUID

class PreferencesManager(context: Context) : IPreferencesManager {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    override val userNumber: String?
        get() = prefs.getString("userNumber", null)

    // Made once for this install and kept
    override val instanceId: String
        get() = prefs.getString("instanceId", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("instanceId", it).apply() }

    override val telegramLogFromInstance: String?
        get() = prefs.getString("telegramLogFromInstance", null)
}
