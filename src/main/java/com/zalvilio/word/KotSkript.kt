package com.zalvilio.word

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.zalvilio.word.data.models.User
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Bridges a Play Services Task to a coroutine Deferred that completes with the task's result or
 * its failure exception.
 */
public fun <T> Task<T>.asDeffered () : Deferred<T> {
    val deferred = CompletableDeferred<T>()

    this.addOnSuccessListener { deferred.complete(it) }
    this.addOnFailureListener { deferred.completeExceptionally(it) }

    return deferred
}

fun <T> DocumentReference.saveSusUser (user: User): Task<Void> {
    val task = this.set(user)

    // Launched on GlobalScope, so the await is tied to no lifecycle; the caller receives the task
    // directly; a failed write is caught here.
    GlobalScope.launch {
        try {
            task.asDeffered().await()
        } catch (e: Exception) {
        }
    }

    return task
}
