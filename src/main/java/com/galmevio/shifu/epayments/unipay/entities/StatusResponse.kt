/*
 * Parsed checkstatus answer; a body of {"data":{"Status":"COMPLETED"}} gives data.status
 * "COMPLETED".
 */
package com.galmevio.shifu.epayments.unipay.entities

import com.google.gson.annotations.SerializedName

class StatusResponse(val data: Data) {
    class Data(@SerializedName("Status") val status: String)
}
