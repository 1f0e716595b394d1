/*
 * Declares a contact data source with three observable streams of Firestore document changes, for
 * contacts, all users and contact requests, plus getters for such streams and two writes that each
 * take a Contacts and a User.
 */
package com.zalvilio.word.data.database.usource.contact

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User

interface ContactSource {

    val contacts: LiveData<List<DocumentChange>>

    val allUsers: LiveData<List<DocumentChange>>

    val contactRequests: LiveData<List<DocumentChange>>

    fun getAllRequests(): LiveData<List<DocumentChange>>

    fun getAllContacts(): LiveData<List<DocumentChange>>

    fun searchAllUsers(): LiveData<List<DocumentChange>>

    fun saveNewContact(contacts: Contacts, user: User)

    fun sendRequest(contacts: Contacts, user: User)
}
