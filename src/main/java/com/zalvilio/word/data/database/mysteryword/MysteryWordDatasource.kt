/*
 * Contract for the mystery-word game: LiveData of the word and its guesses, pushing a user's
 * entry, and suspending writes for token counts and winning results.
 */
package com.zalvilio.word.data.database.mysteryword

import androidx.lifecycle.LiveData

import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User

interface MysteryWordDatasource {
    fun getMysteryWord(): LiveData<MysteryWord>
    val guesses: LiveData<MysteryWord>
    val word: LiveData<MysteryWord>
    fun streamGuesses(): LiveData<MysteryWord>
    fun pushEntry(mysteryWord: MysteryWord, user: User)
    suspend fun updateTokenCount(user: User, tokenAmount: Token, mysteryWord: MysteryWord)
    suspend fun batchWritesForWinningResult(user: User, mysteryWord: MysteryWord, token: Token)
}
