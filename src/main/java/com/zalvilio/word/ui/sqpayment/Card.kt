package com.zalvilio.word.ui.sqpayment

/**
 * A card entered in card entry, with the nonce that charges it.
 */
data class Card(val card: sqip.Card, val nonce: String)
