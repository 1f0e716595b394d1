/*
 * Uploads media for the signed-in user to Firebase Storage and records the results in that user's
 * Firestore document. The profile image path runs entirely in a GlobalScope coroutine: it uploads
 * the file, fetches its download URL, then writes that URL, and it swallows any exception. The
 * video path starts the upload at once and hands the task back through an Observable. A background
 * coroutine then waits for the same task and marks the user document.
 */
package com.zalvilio.word.data.database.usource.settings

import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.User
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implementation class for Settings Data Source.
 */
class SettingsDataSourceImpl : SettingsDataSource {

    /**
     * Both Firebase instances are fetched on first use, not at construction.
     */
    private val firestore by lazy { FirebaseFirestore.getInstance() }

    private val storage by lazy { FirebaseStorage.getInstance() }

    /**
     * Update Image
     */
    override fun updateProfileImage(uri: Uri) {
        // Returns at once. The caller gets no completion signal or error.
        GlobalScope.launch { uploadProfileImage(uri) }
    }

    private suspend fun uploadProfileImage(uri: Uri) {
        try {
            // The path depends only on the current uid, so each new profile image goes to the same
            // reference and replaces the previous one.
            val storageImageRef = storage
                .getReference("${FirebaseAuth.getInstance().currentUser!!.uid}/images/")
            val refUser = firestore.collection("user")
                .document(FirebaseAuth.getInstance().currentUser!!.uid)
            val imageResult = storageImageRef.putFile(uri).asDeffered().await()
            // The download URL exists only after the upload finishes, which is why these awaits
            // run in order.
            val downloadUrl = imageResult.storage.downloadUrl.asDeffered().await()
            refUser.update("photoUri", downloadUrl.toString()).asDeffered().await()
        } catch (e: Exception) {
        }
    }

    /**
     * Performs an upload of a capture video.
     */
    override fun uploadVideoCapture(uri: Uri, user: User): Observable<UploadTask> =
        Observable.just(uploadVideo(uri, user))

    /**
     * Observable.just takes an already computed value, so the upload begins when
     * uploadVideoCapture is called, before anyone subscribes.
     */
    private fun uploadVideo(uri: Uri, user: User): UploadTask {
        firestore.enableNetwork()
        val captureRef = firestore.collection("user")
            .document(FirebaseAuth.getInstance().currentUser!!.uid)
            .collection("video")

        val storageRef = storage.getReference("${FirebaseAuth.getInstance().currentUser!!.uid}/videos")

        val upload : UploadTask = storageRef.putFile(uri)

        // This document is keyed by the passed user's id, not by the signed-in uid used for the
        // storage path.
        val captureUserRef = firestore.collection("user").document(user.id.toString())
        // The same task is returned, so callers watch the upload while this coroutine marks the
        // user document once the upload await returns; a failed upload or update is caught.
        GlobalScope.launch {
            try {
                val result = upload.asDeffered().await()
                captureUserRef.update("type", "EDIT").asDeffered().await()
                result.storage.downloadUrl.asDeffered().await()
            } catch (e: Exception) {
            }
        }
        return upload
    }
}
