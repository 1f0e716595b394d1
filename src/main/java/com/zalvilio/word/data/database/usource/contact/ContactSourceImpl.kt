/*
 * Stores contacts and contact requests in Firestore for the signed-in user. Writes run on
 * GlobalScope and return at once. Reads put a snapshot's document changes into private
 * MutableLiveData fields and return their read-only views. Requests are kept under
 * user/{id}/requests, contacts under contact/{id}/contacts, and every user under userList. Methods
 * that read FirebaseAuth's current user with !! need someone signed in.
 */
package com.zalvilio.word.data.database.usource.contact

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Each fetch method starts a one-shot read and returns a LiveData that receives the result later
 * (nothing, if the read fails); nothing listens for later changes.
 */
class ContactSourceImpl(val firestore: FirebaseFirestore) : ContactSource{
    /**
     * These backing fields are set with postValue because background coroutines write to them.
     */
    private val _contacts = MutableLiveData<List<DocumentChange>>()
    private val _contactRequests = MutableLiveData<List<DocumentChange>>()
    private val _allUsers = MutableLiveData<List<DocumentChange>>()
    override val contacts: LiveData<List<DocumentChange>>
        get() = _contacts

    override val contactRequests: LiveData<List<DocumentChange>>
        get() = _contactRequests

    override fun sendRequest(contacts: Contacts, user: User) {
        GlobalScope.launch {
            sendReq(contacts, user)
        }
    }

    /**
     * The request goes under the receiver's requests, and its document id is the sender's id.
     * Sending the same request twice overwrites it rather than adding a second one.
     */
    private suspend fun sendReq(contacts: Contacts, user: User){
        val reference = firestore.collection("user")
            .document(contacts.id.toString())
            .collection("requests")
        val sender =
            Contacts(user.id, user.name, user.email, user.photoUri)
        try {
            reference.document(sender.id.toString()).set(sender).asDeffered().await()
        } catch (e: Exception) {
            // write failures are ignored
        }
    }
    override fun saveNewContact(contacts: Contacts, user: User) {
        GlobalScope.launch {
            saveNewCon(contacts, user)
        }

    }

    /**
     * Own list gets `contacts`; the other user's list gets a Contacts built from `user`. add()
     * creates a new auto id on every call, so accepting twice writes duplicate entries.
     */
    private suspend fun saveNewCon(contacts: Contacts, user: User){
            val ownContactsRef = firestore.collection("contact")
                .document(FirebaseAuth.getInstance().currentUser!!.uid).collection(
                    "contacts"
                )
            val theirContactsRef = firestore
                .collection("contact")
                .document(contacts.id.toString())
                .collection("contacts")
            try {
                ownContactsRef.add(contacts).asDeffered().await()
                theirContactsRef.add(
                    Contacts(
                        user.id,
                        user.name,
                        user.email,
                        user.photoUri
                    )
                ).asDeffered().await()
              // This runs only if both adds succeed. If either add throws, the request stays,
              // though the first add may already be written. The path
              // user/{user.id}/requests/{contacts.id} matches what sendReq writes when `contacts`
              // is the sender.
              deleteRequest(contacts, user)
            } catch (e: Exception) {
                // write failures are ignored
            }
    }
    private suspend fun deleteRequest(contacts: Contacts, user: User){
        val reference =
            firestore
                .collection("user")
                .document(user.id.toString())
                .collection("requests")
                .document(contacts.id.toString())
        try {
            reference.delete().asDeffered().await()
        } catch (e: Exception) {
            // delete failures are ignored
        }
    }

    /**
     * The get is awaited, and documentChanges is taken from that single snapshot. No listener is
     * attached.
     */
    private suspend fun getContact(): List<DocumentChange> = coroutineScope {
        val reference = firestore.collection("contact")
            .document(FirebaseAuth.getInstance().currentUser!!.uid).collection(
                "contacts"
            )
        reference.get().asDeffered().await().documentChanges
    }

    override fun getAllContacts(): LiveData<List<DocumentChange>> {

        // The method returns before the read finishes. Observers keep the previous value, or none,
        // until postValue lands.
        GlobalScope.launch() {
           try {
               _contacts.postValue( getContact())
           } catch (e: Exception) {
               // read failures are ignored
           }
        }
        return contacts
    }
    override val allUsers: LiveData<List<DocumentChange>>
        get() = _allUsers
    private suspend fun fetchAllUsers(): List<DocumentChange> = coroutineScope {

        // The whole userList collection is read with no filter or query applied here.
        val reference = firestore.collection("userList")
        reference.get().asDeffered().await().documentChanges
    }
    override fun searchAllUsers(): LiveData<List<DocumentChange>> {
                GlobalScope.launch() {
            try {
                _allUsers.postValue( fetchAllUsers())
            } catch (e: Exception) {
                // read failures are ignored
            }

        }
        return allUsers
    }

    override fun getAllRequests(): LiveData<List<DocumentChange>> {
        GlobalScope.launch() {
            try {
                _contactRequests.postValue( fetchRequests())
            } catch (e: Exception) {
                // read failures are ignored
            }
        }
        return contactRequests
    }
    /**
     * This reads the signed-in user's own requests, which is where sendReq writes when this user
     * is the recipient.
     */
    private suspend fun fetchRequests(): List<DocumentChange> = coroutineScope {
        val reqRef = firestore.collection("user")
            .document(FirebaseAuth.getInstance().currentUser!!.uid)
            .collection("requests")
        reqRef.get().asDeffered().await().documentChanges
    }

}
