package com.zalvilio.word.data.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One round of the word game: the five letters to guess, its hint and reward, and who won it.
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
    var userId: String? = null
) : Serializable
