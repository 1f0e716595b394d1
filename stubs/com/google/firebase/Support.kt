// Stand-in helpers for the Firebase stand-ins (Firebase is not served here): tasks, main-thread
// delivery and random ids shared by the Firestore, Auth and Storage stand-ins.
package com.google.firebase

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.security.SecureRandom

// Runs block now and returns a finished task holding its result, or its exception.
internal fun <T> taskFrom(block: () -> T): Task<T> {
    val source = TaskCompletionSource<T>()
    try {
        // Runs on the caller's thread; the task returns already complete.
        source.setResult(block())
    } catch (e: Exception) {
        source.setException(e)
    }
    return source.task
}

// Like taskFrom, for the Task<Void> that write operations return.
internal fun voidTask(block: () -> Unit = {}): Task<Void> {
    val source = TaskCompletionSource<Void>()
    try {
        block()
        source.setResult(null)
    } catch (e: Exception) {
        source.setException(e)
    }
    return source.task
}

// Callbacks of the real SDK arrive on the main thread; so do ours.
internal fun postToMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

private val random = SecureRandom()
private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

internal fun randomId(length: Int): String =
    String(CharArray(length) { ID_CHARS[random.nextInt(ID_CHARS.length)] })
