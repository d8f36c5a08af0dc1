/*
 * Parsed createorder answer; data is null when the JSON has no data object, as with a body of {}.
 */
package com.galmevio.shifu.epayments.unipay.entities

import com.google.gson.annotations.SerializedName

class OrderResponse(val data: Data?) {
    class Data(
            @SerializedName("Checkout") val checkout: String,
            @SerializedName("UnipayOrderHashID") val unipayOrderHashId: String
    )
}
