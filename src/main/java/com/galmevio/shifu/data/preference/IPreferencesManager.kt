/*
 * Read access to values stored for this install; only instanceId is declared never null.
 */
package com.galmevio.shifu.data.preference

interface IPreferencesManager {
    val userNumber: String?
    val instanceId: String
    val telegramLogFromInstance: String?
}
