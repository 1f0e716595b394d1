/*
 * Declares how the signed-in user's record is read as LiveData, created, updated, looked up by id,
 * refreshed and cleared.
 */
package com.zalvilio.word.data.database.usource.user

import androidx.lifecycle.LiveData
import com.zalvilio.word.data.models.User

interface UserSource {
    val user: LiveData<User>
    fun refreshData()
    fun updateUser(user: User)
    fun createNewUser(user: User)
    fun signOutUser()
    fun getLiveUser(): LiveData<User>
    fun getUserById(id: String): LiveData<User>
    fun clear()
}
