/*
 * Keeps featured video entries in a Firestore featured collection, in a subcollection named by the
 * user's name. Writes and reads run as coroutines on a scope owned by the instance. Read results
 * reach callers only through one shared LiveData that getFeaturedUri fills, so getFeaturedVideos
 * alone never starts a load.
 */
package com.zalvilio.word.data.database.usource.featured

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.User
import com.zalvilio.word.data.models.VideoUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class FeaturedDataSourceImpl : FeaturedDataSource {
    private val firestore by lazy {
        FirebaseFirestore.getInstance()
    }

    private val _featuredVideo = MutableLiveData<List<DocumentChange>>()
    /**
     * Built on a plain Job, so a child that fails uncaught cancels the scope and later launches on
     * this instance do not run.
     */
    private val job = CoroutineScope(Job())

    override fun getFeaturedVideos(): LiveData<List<DocumentChange>> {
        return _featuredVideo
    }

    override fun storeFeaturedVideo(videoUri: VideoUri, user: User) {
        val reference =
            firestore.collection("featured").document(user.id.toString()).collection(user.name.toString())
        job.launch {
            // A failed write is dropped here, as this scope has no handler to take it.
            try {
                reference.add(videoUri).asDeffered().await()
            } catch (e: Exception) {
            }
        }
    }

    override fun getFeaturedUri(user: User): LiveData<List<DocumentChange>> {
        job.launch {
            val data = fetchFeaturedVideos(user)
            // Uses postValue because this runs off the main thread, and each posted list replaces
            // the one an earlier call posted.
            _featuredVideo.postValue(data)
        }
        return getFeaturedVideos()
    }

    suspend fun fetchFeaturedVideos(user: User): List<DocumentChange> = coroutineScope {
        // The document is the signed-in account's uid rather than user.id, and the !! throws when
        // nobody is signed in.
        val ref = firestore.collection("featured")
            .document(FirebaseAuth.getInstance().currentUser!!.uid).collection(user.name.toString())
        val data = ref.get().asDeffered().await()
        data.documentChanges
    }
}
