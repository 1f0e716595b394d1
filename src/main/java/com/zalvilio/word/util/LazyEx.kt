package com.zalvilio.word.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Lazily created Deferred that starts block in GlobalScope on first use
fun <T : Any> lazyDeferred(block: suspend CoroutineScope.() -> T): Lazy<Deferred<T>> {
    // lazy caches one Deferred, so the block runs at most once and only on first start or await.
    // GlobalScope ties it to no lifecycle.
    return lazy {
        GlobalScope.async(start = CoroutineStart.LAZY) {
            block.invoke(this)
        }
    }
}


// Hands block a Callback that resumes the caller with its result, or with its exception
suspend fun <T> awaitCallback(block: (Callback<T>) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        block(object : Callback<T> {
            override fun onComplete(result: T) = continuation.resume(result)
            override fun onException(e: Exception?) = continuation.resumeWithException(e ?: Exception())
        })
    }
