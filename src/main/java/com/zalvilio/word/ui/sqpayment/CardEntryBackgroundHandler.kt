package com.zalvilio.word.ui.sqpayment

import android.content.res.Resources
import com.zalvilio.word.R
import sqip.CardDetails
import sqip.CardEntryActivityCommand
import sqip.CardNonceBackgroundHandler
import kotlin.concurrent.thread

/**
 * Charges an entered card's nonce and tells card entry what to do next: finish on success, show
 * the error otherwise.
 */
class CardEntryBackgroundHandler(
    private val chargeCallFactory: ChargeCall.Factory,
    private val resources: Resources
) : CardNonceBackgroundHandler {

    /**
     * Card entry waits for the returned command, so the blocking charge runs here and its outcome
     * decides the screen.
     */
    override fun handleEnteredCardInBackground(cardDetails: CardDetails): CardEntryActivityCommand =
        charge(Card(cardDetails.card, cardDetails.nonce))

    /** Called on the main thread, where Android refuses network calls, so the charge runs on another one. */
    fun handleEnteredCardInBackground(card: Card) {
        // The caller returns before the charge ends, and the command built here is not used.
        thread { charge(card) }
    }

    private fun charge(card: Card): CardEntryActivityCommand {
        val result = chargeCallFactory.create(card.nonce).execute()
        return if (result.success) CardEntryActivityCommand.Finish()
        else CardEntryActivityCommand.ShowError(resources.getString(R.string.charge_failed, result.errorMessage))
    }
}
