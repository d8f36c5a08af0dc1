package com.galmevio.shifu.view.utils

object TextHelper {
    /**
     * Keeps the digits of a phone number: "+995 (599) 12-34-56" gives "995599123456".
     */
    @JvmStatic
    fun formatPhoneNumber(phoneNumber: String): String = phoneNumber.filter { it.isDigit() }
}
