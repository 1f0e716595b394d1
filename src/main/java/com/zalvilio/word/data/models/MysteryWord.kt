package com.zalvilio.word.data.models

import androidx.annotation.Keep
import com.google.firebase.firestore.ServerTimestamp
import java.io.Serializable
import java.util.Date

/**
 * One round of the word game: the five letters to guess, its hint and reward, and who won it and when.
 */
@Keep
data class MysteryWord(
    var first: String = "",
    var second: String = "",
    var third: String = "",
    var fourth: String = "",
    var fifth: String = "",
    var hint: String? = null,
    var reward: Long? = null,
    var status: String? = null,
    var id: String? = null,
    var winner: String? = null,
    var winnerId: String? = null,
    var username: String? = null,
    var userId: String? = null,
    @ServerTimestamp var timeWon: Date? = null
) : Serializable
