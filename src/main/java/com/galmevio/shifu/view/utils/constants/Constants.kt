/*
 * Mutable base URLs and a logging switch that is off by default; the graph shares one instance.
 */
package com.galmevio.shifu.view.utils.constants

class Constants {
    val settings = Settings()
    var uniPayApiUrl = "https://apiv2.unipay.com/custom/checkout/v1/"
    var telegramApiUrl = "https://api.telegram.org/"

    class Settings {
        var sendTelegramLog = false
    }
}
