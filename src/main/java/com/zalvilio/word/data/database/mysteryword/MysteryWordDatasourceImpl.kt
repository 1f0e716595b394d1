/*
 * Keeps a word game's state in Firestore and exposes it through LiveData. Public methods launch
 * coroutines and return at once. Reads arrive later in MutableLiveData that callers observe.
 * Writes are built as WriteBatch objects by suspend helpers and then committed. The guess stream
 * listens to up to three "winners" documents, ordered by "timeWon", and pushes each one into
 * guesses in turn.
 */
package com.zalvilio.word.data.database.mysteryword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.WriteBatch
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MysteryWordDatasourceImpl : MysteryWordDatasource {


    /**
     * Set once for each document in every winners snapshot, so after a snapshot it holds the last
     * document.
     */
    private val _guess = MutableLiveData<MysteryWord>()

    private val firestore by lazy { FirebaseFirestore.getInstance() }
    private val wordPrimaryRef by lazy { firestore.collection("word") }

    /**
     * All public methods except streamGuesses launch their work here, so callers never wait for
     * Firestore.
     */
    private val job = CoroutineScope(Job())

    private val _mysteryWord = MutableLiveData<MysteryWord>()

    override val guesses: LiveData<MysteryWord>
        get() = _guess

    override val word: LiveData<MysteryWord>
        get() = _mysteryWord

    /**
     * Returns word before the fetch ends. If the "live" document does not exist, toObject gives
     * null and null is posted.
     */
    override fun getMysteryWord(): LiveData<MysteryWord> {
        job.launch {
            val result = getSusMysteryWord()
            val mysteryWord = result.toObject(MysteryWord::class.java)
            _mysteryWord.postValue(mysteryWord)
        }
        return word
    }

    suspend fun getSusMysteryWord(): DocumentSnapshot {
        return coroutineScope {
            wordPrimaryRef
                .document("live")
                .get()
                .asDeffered()
                .await()
        }
    }



    /**
     * Returns as soon as the commit is launched, not when it completes.
     */
    override suspend fun updateTokenCount(
        user: User,
        tokenAmount: Token,
        mysteryWord: MysteryWord,
    ) {

        job.launch {
            val serializedData = susUpdateTokenCount(user, tokenAmount, mysteryWord)
            serializedData.commit().asDeffered().await()
        }
    }

    override fun pushEntry(mysteryWord: MysteryWord, user: User) {
        job.launch {
            setEntry(mysteryWord, user)
        }
    }

    /**
     * Keyed by user id, so a later entry from the same user replaces the earlier one.
     */
    suspend fun setEntry(mysteryWord: MysteryWord, user: User): Void {
        return coroutineScope {
            firestore.collection("entry")
                .document(user.id.toString())
                .set(mysteryWord)
                .asDeffered()
                .await()
        }
    }

    /**
     * Builds the batch without committing it. For example, a user with 10 tokens, an amount of 3
     * and a word reward of 50 gives user tokens 13 and tokensUsed 53. A null tokens, amount or
     * reward throws before any write is queued.
     */
    suspend fun susUpdateTokenCount(
        user: User,
        tokenAmount: Token,
        mysteryWord: MysteryWord
    ): WriteBatch {
        return coroutineScope {
            val userData = firestore.collection("user").document(user.id.toString())
            val tokenData = firestore.collection("token")
            val liveData = firestore.collection("word").document("live")

            val write = firestore.batch()
            val newTokenUpdate = user.tokens!!.plus(tokenAmount.amount!!)
            write.update(userData, "tokens", newTokenUpdate)
            val tokenCreation = tokenData.document(user.id.toString())
            // The token document is also keyed by user id, so set overwrites any previous one.
            write.set(tokenCreation, tokenAmount)
            val tokenUsedUpdate = mysteryWord.reward!!.plus(tokenAmount.amount!!)
            write.update(liveData, "tokensUsed", tokenUsedUpdate)

            return@coroutineScope write


        }
    }


    override suspend fun batchWritesForWinningResult(user: User, mysteryWord: MysteryWord,token:Token) {
        job.launch {
            val batchData = batchWinnerUpdates(user, mysteryWord,token)
            batchData.commit().asDeffered().await()
        }
    }
    /**
     * Writes are queued only when mysteryWord.id equals user.id; otherwise the committed batch is
     * empty. In the matching case, rewards 20 plus reward 50 stores 70. Copies of the word go to a
     * new game_archive document and a new "used" document.
     */
    suspend fun batchWinnerUpdates(user: User, mysteryWord: MysteryWord,token:Token): WriteBatch {
        return coroutineScope {
            val wordRef = firestore.collection("word")
            val liveDocument = wordRef.document("live")
            val nextDocument = wordRef.document("next")
            val poolDocument = wordRef.document("pool")
            val resetDocument = firestore.collection("used").document()
            val winnersDocument = firestore.collection("winners").document()
            val userCollection = firestore.collection("user")


            // Throws when user.id is null, even if the batch would stay empty.
            val userDocument = userCollection.document(user.id!!)
            val batchWrite = firestore.batch()



            if (mysteryWord.id == user.id) {
                batchWrite.update(liveDocument, "status","WINNER_BREAK")
                batchWrite.set(userDocument.collection("game_archive").document(),mysteryWord)

                val updatedUserRewards = user.rewards!!.plus(mysteryWord.reward!!)
                batchWrite.update(userDocument,"rewards",updatedUserRewards)

                batchWrite.set(resetDocument,mysteryWord)





            }




            return@coroutineScope batchWrite

        }
    }

    /**
     * Returns guesses immediately; values appear once the listener fires.
     */
    override fun streamGuesses(): LiveData<MysteryWord> {
        GlobalScope.launch {
            getGuessStream()
        }

        return guesses
    }

    private fun getGuessStream() {
        val featuredGuesses =
            firestore.collection("winners").orderBy("timeWon").limit(3)

        try {
            // The try covers only registration. A callback whose value is null leaves _guess
            // unchanged.
            featuredGuesses.addSnapshotListener(EventListener<QuerySnapshot> { value, error ->
                if (value != null) {
                    for (data in value.documents) {
                        val game = data.toObject(MysteryWord::class.java)
                        // Uses value rather than postValue, which relies on Firestore delivering
                        // listener callbacks on the main thread by default.
                        _guess.value = game
                    }
                }
            })
        } catch (e: Exception) {
            // A failed listener registration is ignored
        }
    }
}
