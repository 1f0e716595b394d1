/*
 * Sends and follows chat messages in Firestore, storing each message under both parties and the
 * latest one under the recipient's notification document. Each public call starts its Firestore
 * work in GlobalScope and returns at once with a shared LiveData, which snapshot listeners fill
 * later. The Observable only wraps that LiveData and reports nothing about the work itself. Only
 * one conversation listener is kept at a time.
 */
package com.zalvilio.word.data.database.usource.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.TextMessage

import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import org.koin.standalone.KoinComponent
import org.koin.standalone.get

class MessageSourceImpl :MessageSource, KoinComponent {


    /**
     * Supplied by Koin when the object is built.
     */
    val firestore: FirebaseFirestore = get()
    /**
     * Latest message from whichever conversation is being followed; shared across all recipients.
     */
    private val _messages = MutableLiveData<TextMessage>()
    private val _messageList = MutableLiveData<MutableList<TextMessage>>()
    private val _notification = MutableLiveData<TextMessage>()
    /**
     * Holds the active conversation listener so the next listenForMessages call can remove it.
     */
    private val registration = AtomicReference<ListenerRegistration?>()
    override fun getMessages(): LiveData<TextMessage> {
        return _messages
    }

    fun getMessageList(): LiveData<MutableList<TextMessage>> {
        return _messageList
    }

    override fun getNotification(): LiveData<TextMessage> {
        return _notification
    }

    /**
     * Returns before the writes run; the Observable emits the notification LiveData immediately,
     * whatever the outcome.
     */
    override fun sendMessage(textMessage: TextMessage): Observable<LiveData<TextMessage>> {
        GlobalScope.launch {
            sendMessages(textMessage)
        }
        return Observable.just(getNotification())

    }

    /**
     * For sender "a" and recipient "b" this adds to messages/a/b and messages/b/a, then sets
     * notification/b, each awaited in turn, so an exception skips the later steps.
     */
    suspend fun sendMessages(textMessage: TextMessage){
        val senderThreadRef = firestore.collection("messages").document(textMessage.senderId).collection(textMessage.recipientId )
        val recipientThreadRef = firestore.collection("messages").document(textMessage.recipientId).collection(textMessage.senderId)
        val notificationRef = firestore.collection("notification").document(textMessage.recipientId)
        try {
            senderThreadRef.add(textMessage).asDeffered().await()
            recipientThreadRef.add(textMessage).asDeffered().await()
            notificationRef.set(textMessage).asDeffered().await()
        }catch (e:Exception){
            // write failures are ignored
        }
    }

    /**
     * Each call adds another listener; the returned LiveData is filled by them.
     */
    override fun getLiveNotification(): LiveData<TextMessage> {
        GlobalScope.launch {
            getNotif()
        }
        return getNotification()
    }

    suspend fun getNotif(){
        coroutineScope {
            // Needs a signed-in user; with none, !! throws inside the coroutine.
            val data = firestore.collection("notification").document(FirebaseAuth.getInstance().currentUser!!.uid)
            // A missing document gives null from toObject, which is posted as is.
            data.addSnapshotListener { snapshot, e ->
                if (snapshot != null) _notification.postValue(snapshot.toObject(TextMessage::class.java))
            }
        }
    }
    /**
     * Follows messages/{current uid}/{recipient}, pushing each added or modified message into
     * _messages.
     */
    suspend fun listenForMessages(recipient: String){
            val conversationRef = firestore.collection("messages").document(FirebaseAuth.getInstance().currentUser!!.uid).collection(recipient )
        try {

            // Ordering by time makes documentChanges arrive oldest first, so the last value set is
            // the newest message.
            // Replaces the listener of an earlier call, which would set the same LiveData again.
            registration.getAndSet(conversationRef.orderBy("time").addSnapshotListener(object: EventListener<QuerySnapshot> {
                override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                    // An empty snapshot produces no update, nor does a null snapshot (on error).
                    if (snapshot != null && !snapshot.isEmpty) {
                        // The first snapshot reports every existing document as a change, so the
                        // LiveData steps through the whole conversation before settling on the
                        // newest.
                        val data = snapshot.documentChanges
                        for (document in data) {
                            if (document.type == DocumentChange.Type.REMOVED) {
                                val msg = document.document.toObject(TextMessage::class.java)

                            } else {
                                val msg = document.document.toObject(TextMessage::class.java)
                                _messages.value = msg
                            }
                        }

                    }
                }

            }))?.remove()
        }catch (e: Exception){
            // listener registration failures are ignored
        }
    }
    /**
     * The same LiveData serves every recipient, so calling again with another recipient switches
     * what it carries.
     */
    override fun getMessage(recipient: String): Observable<LiveData<TextMessage>> {
        GlobalScope.launch {
            listenForMessages(recipient)
        }
        return Observable.just(getMessages())

    }
}
