package com.zalvilio.word.ui.sqpayment

/**
 * Outcome of charging a card nonce; errorMessage is set only for a failed charge.
 */
class ChargeResult private constructor(val success: Boolean, val errorMessage: String?) {
    /**
     * The private constructor leaves exactly two shapes: success without a message, or failure
     * with one.
     */
    companion object {
        fun success() = ChargeResult(true, null)
        fun error(errorMessage: String) = ChargeResult(false, errorMessage)
    }
}
