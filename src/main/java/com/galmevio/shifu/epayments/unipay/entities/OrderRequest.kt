/*
 * JSON body for creating an order, with wire names taken from SerializedName; Gson skips fields
 * that are still null. Md5Util hashes the secret key with the other six fields, so set those
 * fields before hash.
 */
package com.galmevio.shifu.epayments.unipay.entities

import com.google.gson.annotations.SerializedName

class OrderRequest {
    @SerializedName("MerchantID") var merchantId: String? = null
    @SerializedName("MerchantUser") var merchantUser: String? = null
    @SerializedName("MerchantOrderID") var merchantOrderId: String? = null
    @SerializedName("OrderName") var orderName: String? = null
    @SerializedName("OrderPrice") var orderPrice: String? = null
    @SerializedName("CallBackUrl") var callBackUrl: String? = null
    @SerializedName("Hash") var hash: String? = null
}
