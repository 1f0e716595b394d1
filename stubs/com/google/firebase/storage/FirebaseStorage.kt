// Stand-in for Firebase Cloud Storage (not served here): keeps each uploaded file under the app's
// cache dir for this app's tests and runs; download URLs are file:// uris of those copies, with a new
// token per upload as Firebase gives.
package com.google.firebase.storage

import android.app.Activity
import android.app.Application
import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseException
import com.google.firebase.postToMain
import com.google.firebase.taskFrom
import java.io.File
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

class FirebaseStorage private constructor() {

    fun getReference(location: String): StorageReference =
        StorageReference(location.split('/').filter { it.isNotEmpty() }.joinToString("/"))

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

/**
 * Two references to one path are not equal here, since equality is by identity. Firebase's
 * StorageReference compares references by their location.
 */
class StorageReference internal constructor(private val path: String) {

    val downloadUrl: Task<Uri>
        get() = taskFrom {
            val file = file()
            if (!file.exists()) throw StorageException("Object does not exist at location: $path")
            Uri.fromFile(file).buildUpon().appendQueryParameter("token", tokens[path]).build()
        }

    // Reads the uri at once on the calling thread; the returned task is already complete.
    fun putFile(uri: Uri): UploadTask = UploadTask(this).also { it.upload(uri) }

    internal fun store(uri: Uri): Long {
        val bytes = try {
            application().contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            throw StorageException("Could not read $uri", e)
        } ?: throw StorageException("Could not read $uri")
        val file = file()
        synchronized(FirebaseStorage::class.java) {
            file.parentFile!!.mkdirs()
            val partial = File(file.parentFile, file.name + ".part")
            partial.writeBytes(bytes)
            if (!partial.renameTo(file)) throw StorageException("Could not store $path")
            tokens[path] = UUID.randomUUID().toString()
        }
        return bytes.size.toLong()
    }

    private companion object {
        val tokens = ConcurrentHashMap<String, String>()
    }

    private fun file() = File(application().cacheDir, "firebase-storage/o_" + URLEncoder.encode(path, "UTF-8"))

    private fun application(): Application =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Application
            ?: throw StorageException("No Android application is running")
}

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}

/**
 * This carries only a message and a cause. Firebase's StorageException also has an error code,
 * such as ERROR_OBJECT_NOT_FOUND for a missing object.
 */
class StorageException @JvmOverloads constructor(message: String, cause: Throwable? = null) : FirebaseException(message, cause)

// A Task over an inner TaskCompletionSource's task, plus progress listeners.
class UploadTask internal constructor(private val ref: StorageReference) : Task<UploadTask.TaskSnapshot>() {

    /**
     * This has no metadata, unlike Firebase's TaskSnapshot, whose getMetadata() gives the stored
     * object's StorageMetadata.
     */
    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long, val storage: StorageReference)

    private val source = TaskCompletionSource<TaskSnapshot>()
    private val task: Task<TaskSnapshot> = source.task

    internal fun upload(uri: Uri) {
        try {
            val size = ref.store(uri)
            source.setResult(TaskSnapshot(size, size, ref))
        } catch (e: Exception) {
            source.setException(e)
        }
    }

    // The upload is over by the time a listener can be added, so it gets one final event.
    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>): UploadTask {
        if (task.isSuccessful) {
            val snapshot = task.result
            postToMain { listener.onProgress(snapshot) }
        }
        return this
    }

    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    /**
     * This is never true here, as nothing cancels the source. Firebase's UploadTask can be
     * cancelled through cancel().
     */
    override fun isCanceled() = task.isCanceled
    override fun getResult(): TaskSnapshot = task.result
    override fun <X : Throwable> getResult(exceptionType: Class<X>): TaskSnapshot = task.getResult(exceptionType)
    override fun getException(): Exception? = task.exception

    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = apply { task.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = apply { task.addOnFailureListener(activity, listener) }
    // Complete listeners are handed this UploadTask, not the inner task.
    override fun addOnCompleteListener(listener: OnCompleteListener<TaskSnapshot>) = apply { task.addOnCompleteListener { listener.onComplete(this) } }
    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TaskSnapshot>) = apply { task.addOnCompleteListener(executor) { listener.onComplete(this) } }
    override fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TaskSnapshot>) = apply { task.addOnCompleteListener(activity) { listener.onComplete(this) } }
    override fun addOnCanceledListener(listener: OnCanceledListener) = apply { task.addOnCanceledListener(listener) }
    override fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener) = apply { task.addOnCanceledListener(executor, listener) }
    override fun addOnCanceledListener(activity: Activity, listener: OnCanceledListener) = apply { task.addOnCanceledListener(activity, listener) }
    /**
     * Continuations here receive the inner task rather than this UploadTask, which Firebase's
     * StorageTask passes to them.
     */
    override fun <R> continueWith(continuation: Continuation<TaskSnapshot, R>): Task<R> = task.continueWith(continuation)
    override fun <R> continueWith(executor: Executor, continuation: Continuation<TaskSnapshot, R>): Task<R> = task.continueWith(executor, continuation)
    override fun <R> continueWithTask(continuation: Continuation<TaskSnapshot, Task<R>>): Task<R> = task.continueWithTask(continuation)
    override fun <R> continueWithTask(executor: Executor, continuation: Continuation<TaskSnapshot, Task<R>>): Task<R> = task.continueWithTask(executor, continuation)
    override fun <R> onSuccessTask(continuation: SuccessContinuation<TaskSnapshot, R>): Task<R> = task.onSuccessTask(continuation)
    override fun <R> onSuccessTask(executor: Executor, continuation: SuccessContinuation<TaskSnapshot, R>): Task<R> = task.onSuccessTask(executor, continuation)
}
