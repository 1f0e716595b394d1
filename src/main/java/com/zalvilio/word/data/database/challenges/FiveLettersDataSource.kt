/*
 * Contract for the five-letter challenge: a LiveData of the word, a suspending fetch that may
 * return null, Rx streams of the word, and writes recording winners and attempts.
 */
package com.zalvilio.word.data.database.challenges

import androidx.lifecycle.LiveData

import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User

import io.reactivex.Observable

interface FiveLettersDataSource {
    val word: LiveData<MysteryWord>
    suspend fun getCurrentWordUpdate(): MysteryWord?
    fun deleteWord(): Observable<LiveData<MysteryWord>>
    fun wordStream(): Observable<LiveData<MysteryWord>>
    fun updateWinner(mysteryWord: MysteryWord, user: User)
    fun postWinner(mysteryWord: MysteryWord, user: User)
    fun addUserAttempts(attempts: Long?, user: User)
}
