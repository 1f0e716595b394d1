/*
 * Each OkHttp call first checks the ConnectivityManager's active network. With no connected
 * network it fails with NoNetworkException; otherwise the request goes on unchanged.
 */
package com.zalvilio.word.network

import android.content.Context
import android.net.ConnectivityManager

import okhttp3.Interceptor
import okhttp3.Response

class NetworkConnectionInterceptorImpl(
    context: Context
): NetworkConnectionInterceptor {
    /**
     * The application context is kept rather than the passed one, so the interceptor does not hold
     * an Activity alive.
     */
    private val appContext = context.applicationContext

    override fun isConnected(): Boolean {
        val connectionManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectionManager.activeNetworkInfo
        return (networkInfo != null && networkInfo.isConnected)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // NoNetworkException is an IOException, so it reaches callers through OkHttp's normal
        // failure path.
        if(!isConnected()) throw NoNetworkException()
        return chain.proceed(chain.request())
    }
}
