package com.zalvilio.word.ui.sqpayment

import com.zalvilio.word.App
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The charge server's address is a setting: the system property "charge.server.url", which points
 * at this machine unless it is set.
 */
object ConfigHelper {
    /**
     * A getter, read on each call, so a property set later still applies; it must end in '/', as
     * Retrofit's baseUrl requires.
     */
    private val chargeServerUrl get() = System.getProperty("charge.server.url", "http://localhost:8080/")

    /** Requests go through the app's network check, so an offline charge fails before it is sent. */
    fun createRetrofitInstance(): Retrofit = Retrofit.Builder()
        .baseUrl(chargeServerUrl)
        .client(OkHttpClient.Builder().addInterceptor(App.instance.networkConnectionInterceptor).build())
        .build()
}
