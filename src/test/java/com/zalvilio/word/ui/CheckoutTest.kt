/*
 * Runs the token purchase end to end from the home screen, reaching the checkout either from the
 * membership menu or from Play with no tokens. It goes through the order sheet and card entry to a
 * local charge server, which ConfigHelper finds through the charge.server.url property. A
 * cancelled card entry or a refused charge reopens the sheet and leaves the tokens unchanged. A
 * paid charge adds 10 tokens and shows the success alert.
 */
package com.zalvilio.word.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpServer
import com.zalvilio.word.App
import com.zalvilio.word.R
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.latestAlert
import com.zalvilio.word.open
import com.zalvilio.word.openHome
import com.zalvilio.word.resetBackend
import com.zalvilio.word.shownFragment
import com.zalvilio.word.signUp
import com.zalvilio.word.text
import com.zalvilio.word.ui.home.HomeActivity
import com.zalvilio.word.ui.sqpayment.CheckoutActivity
import com.zalvilio.word.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sqip.Card
import sqip.CardEntry
import java.net.InetSocketAddress
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    @Before
    fun setUp() = resetBackend()

    /**
     * Volatile because the server's handler thread writes it and the test thread reads it.
     */
    @Volatile private var chargedOnMainThread = false

    /**
     * Starts a charge server on a free port and points the app at it (its card handler is registered
     * anew, as at the app's start). As the app's charge endpoint expects, a form-encoded nonce is
     * POSTed to chargeForCookie; an empty 200 charges it, an error status with a message refuses it.
     * Square's sandbox nonce for a declined card is refused. A charge made on the main thread is noted.
     */
    private fun startChargeServer(): HttpServer = HttpServer.create(InetSocketAddress(0), 0).apply {
        // Captured before start, so the handler, which runs on a server thread, can look at what
        // the main thread is doing while a request is served.
        val mainThread = Looper.getMainLooper().thread
        // A ChargeCall frame on the main thread's stack while the request is handled means the
        // charge was sent from the main thread.
        createContext("/chargeForCookie") { exchange ->
            if (mainThread.stackTrace.any { it.className.endsWith(".ChargeCall") }) chargedOnMainThread = true
            // Takes the text after nonce= in the form body and decodes its percent-encoding.
            val nonce = URLDecoder.decode(exchange.requestBody.reader().readText().substringAfter("nonce="), "UTF-8")
            val error = if (exchange.requestMethod != "POST" || nonce == DECLINED) "Card declined".toByteArray() else ByteArray(0)
            // A length of -1 sends the 200 with no body; a refusal is a 402 whose body, "Card
            // declined", becomes ChargeCall's error text.
            exchange.sendResponseHeaders(if (error.isEmpty()) 200 else 402, if (error.isEmpty()) -1 else error.size.toLong())
            exchange.responseBody.use { it.write(error) }
        }
        start()
        // The base URL keeps the trailing slash that Retrofit requires, and port 0 above let the
        // system pick a free port.
        System.setProperty("charge.server.url", "http://localhost:${address.port}/")
        // Called after setProperty, so the newly registered handler is built with this server's
        // URL.
        App.instance.cardBackground()
    }

    /** Presses the dollar button: the missing application id dialog, then (OK) the order sheet. */
    private fun openOrderSheet(home: HomeActivity): BottomSheetDialog {
        home.findViewById<View>(R.id.dollar_btn).performClick()
        val missingId = latestAlert()
        assertEquals(home.getString(R.string.missing_application_id_title), missingId.text(R.id.alertTitle))
        missingId.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the order sheet shows") { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("\$1.00", sheet.text(R.id.price))
        assertEquals("Buy 10 tokens", sheet.text(R.id.pay_with_card_button))
        return sheet
    }

    /** Pays with card on the sheet and answers the card entry that starts with resultCode. */
    private fun payWithCard(home: HomeActivity, sheet: BottomSheetDialog, resultCode: Int) {
        sheet.findViewById<View>(R.id.btn3)!!.performClick()
        // The activity starts card entry for a result, not the fragment, which is why HomeActivity
        // passes results on to its fragments.
        val cardEntry = shadowOf(home).nextStartedActivityForResult
        assertEquals(CardEntry.ACTION_CARD_ENTRY, cardEntry.intent.action)
        // For RESULT_OK, the tests first call succeedNextCardEntry with the nonce to charge.
        shadowOf(home).receiveResult(cardEntry.intent, resultCode, null)
    }

    /** The word game's no-tokens path: Play, with a live round, puts the checkout in the bottom half. */
    private fun openCheckoutFromPlay(home: HomeActivity) {
        home.open(R.id.menu_play)
        // The checkout is found among all fragments by isResumed, since it sits beside the word
        // screen and does not replace it.
        waitUntil("the checkout shows") { home.supportFragmentManager.fragments.any { it is CheckoutActivity && it.isResumed } }
    }

    /** Waits until the order sheet opens again after an unpaid card entry, and returns the new one. */
    private fun sheetReopenedAfter(sheet: BottomSheetDialog): BottomSheetDialog {
        // Compared by identity because each time a new sheet object is shown, and it has to be
        // showing, not just created.
        waitUntil("the order sheet opens again") { ShadowDialog.getLatestDialog().let { it is BottomSheetDialog && it !== sheet && it.isShowing } }
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun fromMembershipACancelledOrRefusedCardEntryEndsUnpaidAndAPaidOneCreditsTheBuyer() {
        val user = signUp("Buyer")
        val home = openHome()
        home.open(R.id.menu_membership)
        waitUntil("the checkout shows") { home.shownFragment() is CheckoutActivity }
        val sheet = openOrderSheet(home)
        assertEquals("Buyer", sheet.text(R.id.name))
        assertEquals(user.email, sheet.text(R.id.address))
        sheet.findViewById<View>(R.id.close_sheet_button)!!.performClick()
        waitUntil("the sheet is closed") { !sheet.isShowing }

        val again = openOrderSheet(home)
        // A cancelled entry charges nothing: the sheet reopens and the tokens stay at the 20 that
        // signUp gave.
        payWithCard(home, again, Activity.RESULT_CANCELED)
        val reopened = sheetReopenedAfter(again)
        val doc = FirebaseFirestore.getInstance().collection("user").document(user.id!!)
        assertEquals(20L, doc.get().result!!.toObject(User::class.java)!!.tokens)

        // The server starts only now, so the cancelled entry above could not have reached a
        // charge.
        val server = startChargeServer()
        // With the DECLINED nonce the server answers 402, so the handler returns ShowError and the
        // sheet reopens.
        CardEntry.succeedNextCardEntry(Card(), DECLINED)
        payWithCard(home, reopened, Activity.RESULT_OK)
        val last = sheetReopenedAfter(reopened)
        assertEquals(20L, doc.get().result!!.toObject(User::class.java)!!.tokens)
        // No success alert may appear for the refused charge.
        assertFalse(ShadowDialog.getShownDialogs().any { it is AlertDialog && it.text(R.id.alertTitle) == home.getString(R.string.successful_order_title) })

        CardEntry.succeedNextCardEntry(Card(), "paid-nonce")
        payWithCard(home, last, Activity.RESULT_OK)
        // 20 + 10 = 30; the test waits because the credit lands after the charge returns.
        waitUntil("the tokens go up by 10") { doc.get().result?.toObject(User::class.java)?.tokens == 30L }
        server.stop(0)
    }

    @Test
    fun aPaidCardEntryAddsTenTokensAndAMemberIsToldSo() {
        FirebaseFirestore.getInstance().collection("word").document("live")
            .set(MysteryWord("S", "T", "O", "N", "E", hint = "rock", reward = 5, status = "LIVE"))

        // A member with no tokens gets the member dialog instead of the order sheet.
        signUp("Member", tokens = 0) { payments = User.Payments(membership = "gold") }
        val memberHome = openHome()
        openCheckoutFromPlay(memberHome)
        waitUntil("the member dialog shows") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("Hello, Member!", latestAlert().text(R.id.alertTitle))
        assertEquals("Looks like you're already a member!", latestAlert().text(android.R.id.message))

        // A second account, with no membership and no tokens; signUp leaves it signed in, so
        // openHome opens the app as this user.
        val user = signUp("Broke Player", tokens = 0)
        val home = openHome()
        openCheckoutFromPlay(home)
        val sheet = openOrderSheet(home)
        assertEquals("Broke Player", sheet.text(R.id.name))
        assertEquals(user.email, sheet.text(R.id.address))
        val server = startChargeServer()
        CardEntry.succeedNextCardEntry(Card(), "paid-nonce")
        payWithCard(home, sheet, Activity.RESULT_OK)
        val doc = FirebaseFirestore.getInstance().collection("user").document(user.id!!)
        // 0 + 10 = 10 tokens after one paid purchase.
        waitUntil("the tokens go up by 10") { doc.get().result?.toObject(User::class.java)?.tokens == 10L }
        assertEquals(home.getString(R.string.successful_order_title), latestAlert().text(R.id.alertTitle))
        // The charge has to run on the handler's background thread, not on the main thread.
        assertFalse("a charge ran on the main thread", chargedOnMainThread)
        server.stop(0)
    }

    private companion object {
        const val DECLINED = "cnon:card-nonce-declined"
    }
}
