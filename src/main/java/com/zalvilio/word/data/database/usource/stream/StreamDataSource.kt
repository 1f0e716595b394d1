/*
 * Declares the video operations of the stream source: the user's own videos and the shared public
 * list as LiveData, plus publishing a video, deleting one and removing a user's public video.
 */
package com.zalvilio.word.data.database.usource.stream

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.data.models.User
import com.zalvilio.word.data.models.VideoUri
import io.reactivex.Observable

interface StreamDataSource {
    val video: LiveData<VideoUri>
    val publicVid: LiveData<List<DocumentChange>>
    /**
     * Each call adds another listener that feeds the same video LiveData; the returned Observable
     * can be ignored.
     */
    fun getAllVideo(): Observable<LiveData<VideoUri>>
    fun pushToPublic(videoUri: VideoUri, user: User)
    fun getAllPublicVideo(): LiveData<List<DocumentChange>>
    fun deleteVideo(videoUri: VideoUri)
    fun removeVideoFromPublic(user: User)
}
