/*
 * Declares how featured videos are written and read, with every read exposed as a LiveData list of
 * Firestore document changes.
 */
package com.zalvilio.word.data.database.usource.featured

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.data.models.User
import com.zalvilio.word.data.models.VideoUri

interface FeaturedDataSource {


    fun getFeaturedVideos(): LiveData<List<DocumentChange>>

    fun storeFeaturedVideo(videoUri: VideoUri, user: User)

    fun getFeaturedUri(user: User): LiveData<List<DocumentChange>>

}
