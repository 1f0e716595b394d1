/*
 * Declares settings operations: setting the profile image from a Uri, and uploading a user's
 * captured video as an Observable.
 */
package com.zalvilio.word.data.database.usource.settings

import android.net.Uri

import com.google.firebase.storage.UploadTask
import com.zalvilio.word.data.models.User

import io.reactivex.Observable

interface SettingsDataSource {
    fun updateProfileImage(uri: Uri)


    fun uploadVideoCapture(uri: Uri,user:User): Observable<UploadTask>
}
