/*
 * Receives either a result or a possibly null exception; awaitCallback wraps it for coroutines.
 */
package com.zalvilio.word.util

interface Callback<in T> {
    fun onComplete(result: T)
    fun onException(e: Exception?)
}
