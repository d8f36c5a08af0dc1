/*
 * JSON body for a status check; transactionId goes out as UnipayOrderHashID, the id that
 * OrderResponse returns.
 */
package com.galmevio.shifu.epayments.unipay.entities

import com.google.gson.annotations.SerializedName

class StatusRequest {
    @SerializedName("MerchantID") var merchantId: String? = null
    @SerializedName("UnipayOrderHashID") var transactionId: String? = null
    @SerializedName("Hash") var hash: String? = null
}
