/*
 * Wraps one Retrofit call that POSTs a form-encoded nonce to chargeForCookie and turns the
 * blocking response into a ChargeResult. Factory creates the service once for each Retrofit and a
 * new call for each nonce.
 */
package com.zalvilio.word.ui.sqpayment

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.io.IOException

/**
 * One charge of a card nonce on the charge server; execute() blocks until the server answers.
 */
class ChargeCall private constructor(private val call: Call<Void>) {

    /**
     * A non-2xx reply reports its error body, or the status message when the body is empty; an
     * IOException becomes a failure that carries its message or, without one, its class name.
     */
    fun execute(): ChargeResult = try {
        val response = call.execute()
        if (response.isSuccessful) ChargeResult.success()
        else ChargeResult.error(response.errorBody()?.string().orEmpty().ifEmpty { response.message() })
    } catch (e: IOException) {
        ChargeResult.error(e.message ?: e.javaClass.simpleName)
    }

    interface ChargeService {
        @FormUrlEncoded
        @POST("chargeForCookie")
        fun charge(@Field("nonce") nonce: String): Call<Void>
    }

    class Factory(retrofit: Retrofit) {
        private val service = retrofit.create(ChargeService::class.java)

        fun create(nonce: String) = ChargeCall(service.charge(nonce))
    }
}
