// Stand-in for Square In-App Payments (sqip, a billing service that is not served here). It shows no
// card form: a card entry ends cancelled, i.e. unpaid, unless a test's own call of
// succeedNextCardEntry enters a card for it, which, as in the SDK, runs the registered nonce
// handler off the main thread and succeeds only when the handler answers Finish.
package sqip

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread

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

    /**
     * The data Intent is ignored in this stub, whereas the real SDK reads the card entry result
     * from it.
     */
    fun handleActivityResult(data: Intent?, callback: Callback<CardEntryActivityResult>) {
        val card = nextCard ?: return callback.onResult(CardEntryActivityResult(null))
        nextCard = null
        thread {
            val paid = nonceHandler?.handleEnteredCardInBackground(card) is CardEntryActivityCommand.Finish
            Handler(Looper.getMainLooper()).post { callback.onResult(CardEntryActivityResult(card.takeIf { paid })) }
        }
    }

    /** For tests only: the next card entry is made with this card and nonce (paid if the handler answers Finish). */
    fun succeedNextCardEntry(card: Card, nonce: String) {
        nextCard = CardDetails(card, nonce)
    }
}
