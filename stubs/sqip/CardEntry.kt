// Stand-in for Square In-App Payments (sqip, a billing service that is not served here). It shows no
// card form and takes no payment: every card entry ends cancelled, i.e. unpaid. Only a test's own
// call of succeedNextCardEntry makes the next one succeed.
package sqip

import android.app.Activity
import android.content.Intent

class Card

class CardDetails(val card: Card, val nonce: String)

fun interface Callback<T> {
    fun onResult(result: T)
}

object InAppPaymentsSdk {
    /** Read from the app's settings in the real SDK; no application id is set for this app. */
    val squareApplicationId = "REPLACE_ME"
}

sealed class CardEntryActivityCommand {
    class Finish : CardEntryActivityCommand()
    class ShowError(val message: String) : CardEntryActivityCommand()
}

interface CardNonceBackgroundHandler {
    fun handleEnteredCardInBackground(cardDetails: CardDetails): CardEntryActivityCommand
}

class CardEntryActivityResult internal constructor(private val details: CardDetails?) {
    val isSuccess get() = details != null
    val isCanceled get() = details == null
    val successValue: CardDetails get() = details ?: throw IllegalStateException("Card entry was canceled")
}

object CardEntry {
    const val DEFAULT_CARD_ENTRY_REQUEST_CODE = 51789
    const val ACTION_CARD_ENTRY = "sqip.action.CARD_ENTRY"

    private var nonceHandler: CardNonceBackgroundHandler? = null
    private var nextCard: CardDetails? = null

    fun setCardNonceBackgroundHandler(handler: CardNonceBackgroundHandler) {
        nonceHandler = handler
    }

    fun startCardEntryActivity(activity: Activity) =
        activity.startActivityForResult(Intent(ACTION_CARD_ENTRY), DEFAULT_CARD_ENTRY_REQUEST_CODE)

    fun handleActivityResult(data: Intent?, callback: Callback<CardEntryActivityResult>) {
        val card = nextCard
        nextCard = null
        callback.onResult(CardEntryActivityResult(card))
    }

    /** For tests only: the next card entry succeeds with this card and nonce. */
    fun succeedNextCardEntry(card: Card, nonce: String) {
        nextCard = CardDetails(card, nonce)
    }
}
