package com.zalvilio.word.util

import com.google.firebase.firestore.ListenerRegistration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine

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


// Hands block a ListenerRegistration whose remove() is not implemented
suspend fun <T> awaitCallback(block: (ListenerRegistration) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        block(object : ListenerRegistration {
            override fun remove() {
                TODO("not implemented")
            }
        })
    }
