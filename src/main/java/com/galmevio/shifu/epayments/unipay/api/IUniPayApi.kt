/*
 * Retrofit interface for the two payment calls. Each posts its request as JSON to a path under the
 * base URL and returns a Single that fails on a non-2xx reply.
 */
package com.galmevio.shifu.epayments.unipay.api

import com.galmevio.shifu.epayments.unipay.entities.OrderRequest
import com.galmevio.shifu.epayments.unipay.entities.OrderResponse
import com.galmevio.shifu.epayments.unipay.entities.StatusRequest
import com.galmevio.shifu.epayments.unipay.entities.StatusResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface IUniPayApi {
    @POST("createorder")
    fun createCheckout(@Body request: OrderRequest): Single<OrderResponse>

    @POST("checkstatus")
    fun checkStatus(@Body request: StatusRequest): Single<StatusResponse>
}
