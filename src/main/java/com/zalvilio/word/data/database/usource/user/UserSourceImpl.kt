/*
 * Keeps one user record from Firestore in a single LiveData and writes user records back. The
 * record comes from a one-off transactional read, a snapshot listener or a lookup by id. All
 * background work runs on one coroutine scope whose Job is cancelled by clear. Every read path
 * posts into the same _user, so whichever result arrives last is what observers of user see.
 * Creating a user chains three writes: the user document, then a support contact, then a userList
 * entry, each starting only after the previous one has completed.
 */
package com.zalvilio.word.data.database.usource.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class UserSourceImpl : UserSource {

    private val firestore by lazy { FirebaseFirestore.getInstance() }


    /**
     * Resolved once, on first use, from the uid of whoever is signed in at that moment. It then
     * keeps that document even if another account signs in later, and it throws if nobody is
     * signed in on first use.
     */
    private val userDataRef by lazy {
        firestore.collection("user").document(
            FirebaseAuth.getInstance().currentUser!!.uid
        )
    }

    private val auth by lazy { FirebaseAuth.getInstance() }

    /**
     * Despite its name this is a scope owning its own Job, and clear cancels that Job.
     */
    private val job = CoroutineScope(Job()) //creating a new job
    private val parentJob = Job()

    private val _user =
        MutableLiveData<User>()
    override val user: LiveData<User>
        get() = _user

    override fun refreshData() {
        job.launch {
            _user.postValue(
                refreshUserSnapshot().toObject(User::class.java)
            )
        }
    }

    /**
     * The transaction's only step is a get, and the suspend waits for the task, so a failed read
     * throws here.
     */
    private suspend fun refreshUserSnapshot(): DocumentSnapshot {
        return coroutineScope {
            val readTask = firestore.runTransaction { t ->
                t.get(userDataRef)
            }
            readTask.asDeffered().await()
        }
    }

    override fun updateUser(user: User) {
        firestore.collection("user").document(user.id.toString())
        // set without merge options replaces the whole document at user/{id} with the fields of
        // user.
        job.launch { try { setUserDocument(user).asDeffered().await() } catch (e: Exception) { } }
    }

    override fun createNewUser(user: User) {
        // The user document is written first (issued before this returns, so a following
        // update of it finds it); only after it completes are the support contact and the
        // userList entry added, in that order. A failed write stops there and is caught.
        job.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                setUserDocument(user).asDeffered().await()
                createSupportContact(user)
            } catch (e: Exception) {

            }
        }
    }

    private suspend fun setUserDocument(user: User): Task<Void> {
        return coroutineScope {
            firestore.collection("user").document(user.id.toString())
                .set(user)
        }
    }


    override fun signOutUser() {
        // Uses setValue, so it must be called on the main thread, and observers see null before
        // the scope is cancelled.
        _user.value = null
        clear()
    }

    override fun getLiveUser(): LiveData<User> {
        val ref = firestore
            .collection(
                "user"
            )
            .document(
                auth.currentUser!!.uid
            )
        // Listens, so observers get the stored user again each time it changes.
        ref.addSnapshotListener { snapshot, _ ->
            val storedUser = snapshot?.toObject(User::class.java)
            // storedUser is null both when the listener reports an error, since the snapshot is
            // then null, and when the document does not exist.
            if (storedUser != null) {
                _user.postValue(storedUser)
            } else {
                _user.postValue(User(false, name = "Null User.. Please check network connection and restart app"))
            }


        }

        return user
    }

    override fun getUserById(id: String): LiveData<User> {

        // Posts into the shared _user, so the looked-up user replaces the signed-in one for every
        // observer.
        job.launch {
            _user.postValue(
                fetchUserSnapshot(id).toObject(User::class.java)
            )
        }

        return user
    }

    private suspend fun fetchUserSnapshot(id: String): DocumentSnapshot {
        return coroutineScope {
            firestore
                .collection(
                    "user"
                )
                .document(
                    id
                )
                .get()
                .asDeffered().await()
        }
    }

    private fun createSupportContact(u: User?) {
        job.launch {
            try {
                // The add gives the contact a generated id under contact/{user id}/contacts, and
                // the userList entry is written only after it completes.
                firestore.collection("contact").document(u!!.id.toString()).collection("contacts")
                    .add(
                        Contacts(
                            "support",
                            "Support",
                            "support@mail.example"
                        )
                    )
                    .asDeffered().await()
                saveToUserList(u)
            } catch (e: Exception) {
            }
        }
    }

    private suspend fun saveToUserList(u: User) {
        val contactList = Contacts(
            u.id,
            u.name,
            u.email,
            u.photoUri
        )

        val userListRef = firestore.collection("userList")
        // Launched as a separate coroutine, so this function returns before the write finishes.
        // Each add creates a new document, so calling it again duplicates the entry.
        job.launch {
            try {
                userListRef.add(contactList).asDeffered().await()
            } catch (e: Exception) {
            }
        }
    }

    override fun clear() {
        // Cancels every coroutine launched from job, including those started inside
        // createSupportContact and saveToUserList.
        job.coroutineContext.cancel()
    }


}
