package com.zalvilio.word.data.database.usource.stream

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.User
import com.zalvilio.word.data.models.VideoUri
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Every public method starts its Firestore work in GlobalScope and returns at once, so callers get
 * results only through the two LiveData fields.
 */
class StreamDataSourceImpl(val firestore: FirebaseFirestore) :
    StreamDataSource {
    private val _video = MutableLiveData<VideoUri>()
    override val video: LiveData<VideoUri>
        get() = _video
    private val _publicVid = MutableLiveData<List<DocumentChange>>()
    override val publicVid: LiveData<List<DocumentChange>>
        get() = _publicVid
    // The listener on the user's videos; a later getAllVideo removes it before adding its own.
    private var videoListener: ListenerRegistration? = null

    override fun getAllVideo(): Observable<LiveData<VideoUri>> {
        GlobalScope.launch {
            getAllVids()
        }
        // The LiveData is returned before the listener is attached, so observers get values only
        // as snapshots arrive.
        return Observable.just(video)
    }

    suspend fun getAllVids() {
        val ref = firestore.collection("user")
        // A signed-in user is required; the !! throws when there is none.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val videosRef = ref.document(uid).collection("video")
        try {
            // Publishes each of the user's videos; a snapshot with an error carries none
            videoListener?.remove()
            videoListener = videosRef.addSnapshotListener { value, error ->

                val vidList = value?.documents.orEmpty().toSet()

                for (document in vidList) {
                    val vid = document.toObject(VideoUri::class.java)
                    // Each document replaces the previous value, so an observer that is not active
                    // sees only the last video of the snapshot.
                    _video.value = vid
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun pushToPublic(videoUri: VideoUri, user: User) {
        GlobalScope.launch {
            pushToPub(videoUri, user)
        }
    }

    suspend fun pushToPub(videoUri: VideoUri, user: User): Void? = coroutineScope {
        // The public copy is keyed by the video's title, so a second video with the same title
        // overwrites the first.
        val publicVideoRef = firestore.collection("publicVid").document(videoUri.title.toString())
        val ref = firestore.collection("user").document(FirebaseAuth.getInstance().currentUser!!.uid)

        // The user is marked LIVE first; if that update fails, await throws and the public copy is
        // never written.
        ref.update("type", "LIVE").asDeffered().await()

        publicVideoRef.set(videoUri).asDeffered().await()
    }

    override fun getAllPublicVideo(): LiveData<List<DocumentChange>> {
        GlobalScope.launch {
            // postValue is used because this runs off the main thread.
            _publicVid.postValue(getAllPub())
        }
        return publicVid
    }

    suspend fun getAllPub(): List<DocumentChange> = coroutineScope {
        val ref = firestore.collection("publicVid")
        val snapshot = ref.get().asDeffered().await()
        // A one-time get reports every document in the collection as a change.
        snapshot.documentChanges
    }

    override fun deleteVideo(videoUri: VideoUri) {
        GlobalScope.launch {
            delete(videoUri)
        }
    }

    suspend fun delete(videoUri: VideoUri) {
        val videosRef = firestore.collection("user").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .collection("video")
        val ref = firestore.collection("user").document(FirebaseAuth.getInstance().currentUser!!.uid)

        try {
            // The user is reset to EDIT only after this delete succeeds, and any failure of either
            // step is ignored.
            videosRef.document(videoUri.title.toString()).delete().asDeffered().await()
            try {
                ref.update("type", "EDIT").asDeffered().await()
            }catch (e:Exception){
            }
        } catch (e: Exception) {
        }


    }

    override fun removeVideoFromPublic(user: User) {
        GlobalScope.launch {
            removeFromPub(user)
        }
    }

    suspend fun removeFromPub(user: User): Void? = coroutineScope {
        // The public document is found by the user's name plus a fixed suffix, and the user
        // document by user.id, not by the signed-in uid.
        val publicVideoRef = firestore.collection("publicVid").document("${user.name}'s :30s")
        val ref = firestore.collection("user").document(user.id.toString())


        // If this update fails, the public document is not deleted.
        ref.update("type", "EDIT").asDeffered().await()
        publicVideoRef.delete().asDeffered().await()

    }
}
