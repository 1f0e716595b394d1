/*
 * Reads, clears and writes the challenge word stored in the Firestore document word/live, and
 * updates documents in the user collection. Methods that return nothing or an Observable launch
 * their work on a private coroutine scope and return at once. Fetched or cleared words reach
 * callers only through the word LiveData via postValue. The Observable emits that LiveData object
 * itself, not a loaded word.
 */
package com.zalvilio.word.data.database.challenges

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class FiveLettersDataSourceImpl : FiveLettersDataSource{

    private val firestore : FirebaseFirestore by lazy {
        FirebaseFirestore.getInstance()
    }
    /**
     * Because this uses a plain Job rather than a SupervisorJob, an exception in any launched
     * block cancels the scope, and later launches do not run.
     */
    private val job = CoroutineScope(Job())

    private val _word = MutableLiveData<MysteryWord>()
    override val word: LiveData<MysteryWord>
        get() = _word

    private val _update = MutableLiveData<MysteryWord>()
    val update: LiveData<MysteryWord>
        get() = _update


    /**
     * The Observable emits straight away. The word is posted later, and it is null if the live
     * document does not exist.
     */
    override fun wordStream(): Observable<LiveData<MysteryWord>> {
        job.launch { _word.postValue(getSusWord().toObject(MysteryWord::class.java)) }
        return Observable.just(word)
    }

    private suspend fun getSusWord() = coroutineScope {
        firestore.collection("word").document("live").get().asDeffered().await()
    }

    /**
     * The empty word is posted only after the delete completes, so a failed delete posts nothing.
     */
    override fun deleteWord(): Observable<LiveData<MysteryWord>> {
        job.launch {
            deleteSusWord()
            _word.postValue(MysteryWord("","","","",""))
        }
        return Observable.just(word)
    }

    private suspend fun deleteSusWord() = coroutineScope {
        firestore.collection("word").document("live").delete().asDeffered().await()
    }

    /**
     * Returns null when the live document does not exist.
     */
    override suspend fun getCurrentWordUpdate() : MysteryWord? {
        return getSusUpdate()
    }


    private suspend fun getSusUpdate() = coroutineScope {
        firestore.collection("word").document("live").get()
            .asDeffered().await().toObject(MysteryWord::class.java)
    }


    override fun postWinner(mysteryWord: MysteryWord, user: User) {
        job.launch {
            val liveWordRef = getLiveWordRef(mysteryWord,user)
            // set replaces the whole live document with the given word, with its status changed to
            // WINNER_BREAK.
            liveWordRef.set(mysteryWord.copy(status = "WINNER_BREAK"))
        }
    }

    private suspend fun getLiveWordRef(mysteryWord: MysteryWord, user: User): DocumentReference = coroutineScope {

        firestore.collection("word").document("live")

    }

    override fun addUserAttempts(attempts: Long?, user: User) {
        job.launch {
            val susUser = addAttempts(user)
            // The new value comes from the local User, not the stored one: with 10 tokens and 3
            // attempts, it writes 7. A null in either value throws inside the coroutine.
            susUser.update("tokens", user.tokens!! - attempts!!).asDeffered().await()
        }
    }

    private suspend fun addAttempts(user: User): DocumentReference = coroutineScope {

        firestore.collection("user").document(user.id.toString())

    }

    override fun updateWinner(mysteryWord: MysteryWord, user: User) {
        job.launch {
            setWinner(mysteryWord, user)
        }
    }

    private suspend fun setWinner(mysteryWord: MysteryWord, user: User) = coroutineScope {
        val wordBatch = firestore.batch()

        val liveWordRef = firestore.collection("word").document("live")
        val winner = firestore.collection("winners").document()
        val userRef = firestore.collection("user").document(user.id!!)

        // All four writes are committed together, and only when the word's id equals the user's
        // id. Otherwise nothing is written.
        if(mysteryWord.id == user.id){
            wordBatch.apply {
                update(liveWordRef, "status", "WINNER_BREAK")
                set(winner, mysteryWord.copy(
                    username = user.name,
                    userId =  user.id
                ))
                set(userRef.collection("game_archive").document(), mysteryWord)
                // With rewards 5 and a word reward of 2, the stored value becomes 7.
                update(userRef, "rewards", user.rewards!! + mysteryWord.reward!!)
            }.commit().asDeffered().await()
        }
        wordBatch
    }


}
