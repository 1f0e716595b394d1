/*
 * Defines an OkHttp interceptor type that can also report whether the device is connected.
 */
package com.zalvilio.word.network

import okhttp3.Interceptor

public interface NetworkConnectionInterceptor: Interceptor {
    fun isConnected():Boolean
}
