/*
 * A serializable record of one token movement: amount, action, balances before and after, id and
 * date.
 */
package com.zalvilio.word.data.database.mysteryword

import java.io.Serializable

/**
 * Every field defaults to null, so Token() builds an empty record.
 */
data class Token(
        val amount: Long? = null,
        val action: String? = null,
        val startingBalance: Long? = null,
        val endingBalance: Long? = null,
        val id: String? = null,
        val date: String? = null) : Serializable
