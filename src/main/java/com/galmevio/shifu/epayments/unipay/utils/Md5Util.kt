package com.galmevio.shifu.epayments.unipay.utils

import com.galmevio.shifu.epayments.unipay.entities.OrderRequest
import com.galmevio.shifu.epayments.unipay.entities.StatusRequest

import java.security.MessageDigest

/**
 * The request's hash: the lowercase hex MD5 of the secret key and the request's fields, joined with '|'.
 */
object Md5Util {
    fun md5(request: OrderRequest, secretKey: String) = with(request) {
        md5(secretKey, merchantId, merchantUser, merchantOrderId, orderName, orderPrice, callBackUrl)
    }

    fun md5(request: StatusRequest, secretKey: String) = with(request) {
        md5(secretKey, merchantId, transactionId)
    }

    private fun md5(vararg parts: String?): String =
            MessageDigest.getInstance("MD5")
                    .digest(parts.joinToString("|") { it.orEmpty() }.toByteArray())
                    .joinToString("") { "%02x".format(it) }
}
