/*
 * Robolectric tests of the mystery-word round. Each test writes a MysteryWord to word/live, signs
 * up a player with a given token count, opens Play from home, fills the five letter boxes and
 * submits. The tests then check the alert or toast shown, the player's stored tokens and rewards,
 * the round's status, and the winners and per-user game_archive collections. await blocks on
 * Firestore tasks for setup and reads, while waitUntil polls views and documents that change
 * later.
 */
package com.zalvilio.word.ui

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.zalvilio.word.R
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.await
import com.zalvilio.word.open
import com.zalvilio.word.openHome
import com.zalvilio.word.resetBackend
import com.zalvilio.word.signUp
import com.zalvilio.word.text
import com.zalvilio.word.ui.home.HomeActivity
import com.zalvilio.word.ui.main.MainFragment
import com.zalvilio.word.ui.sqpayment.CheckoutActivity
import com.zalvilio.word.ui.word.BottomMVP
import com.zalvilio.word.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WordGameTest {
    @Before
    fun setUp() = resetBackend()

    /**
     * A getter, so every use calls getInstance at the moment of the call.
     */
    private val firestore get() = FirebaseFirestore.getInstance()

    private fun storedUser(uid: String): User? =
        await<DocumentSnapshot>(firestore.collection("user").document(uid).get()).toObject(User::class.java)

    private fun liveRound(): MysteryWord =
        await<DocumentSnapshot>(firestore.collection("word").document("live").get()).toObject(MysteryWord::class.java)!!

    /**
     * Reads every document of a collection path as a MysteryWord; it serves both top-level and
     * per-user subcollection paths.
     */
    private fun rounds(path: String): List<MysteryWord> =
        await<QuerySnapshot>(firestore.collection(path).get()).documents.map { it.toObject(MysteryWord::class.java)!! }

    /** Starts the app signed in, waits for home's profile and picks Play from its menu. */
    private fun play(round: MysteryWord): HomeActivity {
        // The round is stored before home opens, so Play reads it on its first load.
        await(firestore.collection("word").document("live").set(round))
        return openHome().apply { open(R.id.menu_play) }
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun HomeActivity.submit(letters: String) {
        // Each of the five boxes gets one letter, and boxes past the string's end are cleared. For
        // example, "AP" fills A and P and empties the third to fifth boxes, so the app reports the
        // third letter missing.
        listOf(R.id.edtFirst, R.id.edtSecond, R.id.edtThird, R.id.edtFourth, R.id.edtFifth).forEachIndexed { i, id ->
            findViewById<EditText>(id).setText(letters.getOrNull(i)?.toString() ?: "")
        }
        findViewById<TextView>(R.id.submit_btm).performClick()
    }

    /** The message of the showing alert dialog with this title, once one shows. */
    private fun alert(title: String): String {
        var shown: AlertDialog? = null
        waitUntil("the \"$title\" alert shows") {
            // Takes the last showing AlertDialog whose appcompat title matches, because dismissed
            // or earlier dialogs can still be in the shown list.
            shown = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .lastOrNull { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title }
            shown != null
        }
        // Reads the dialog's message view with the imported text helper.
        return shown!!.text(android.R.id.message)
    }

    /**
     * Builds the word APPLE with the hint "a fruit" and a prize of 5, which the screen shows as
     * $5.00. The status defaults to LIVE.
     */
    private fun apple(id: String?, status: String = "LIVE") = MysteryWord("A", "P", "P", "L", "E", "a fruit", 5, status, id)

    @Test
    fun aRightGuessFromPlayWinsTheRound() {
        val user = signUp("Ann", tokens = 3)
        val home = play(apple(user.id))
        // The token count and the hint sit in different views, so the test waits for both before
        // going on.
        waitUntil("both halves show") { home.text(R.id.token) == "3" && home.text(R.id.hint_txt) == "a fruit" }
        assertEquals("$5.00", home.text(R.id.price))
        assertEquals("P", home.text(R.id.second))

        home.submit("APPLE")
        // A win costs a token as well: tokens go from 3 to 2, rewards become the round's 5, and
        // the live round moves to WINNER_BREAK.
        assertTrue(alert("Congrats, Ann! You just won!").startsWith("APPLE, was the mystery word that won you $5!"))
        waitUntil("the win is recorded and a token taken") {
            storedUser(user.id!!)!!.let { it.rewards == 5L && it.tokens == 2L } && liveRound().status == "WINNER_BREAK"
        }

        // Dismisses the win alert so later lookups and clicks do not see it.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        home.submit("APPLE")
        waitUntil("the won round sends the player back") { shadowOf(home).peekNextStartedActivity() != null }
        // The counter makes waitUntil spin about 50 polls, giving late writes time to land before
        // the test asserts that tokens stay 2 and rewards stay 5.
        var ticks = 0
        waitUntil("the guess has had time to go on") { ++ticks > 50 }
        assertEquals(2L, storedUser(user.id!!)!!.tokens)
        assertEquals(5L, storedUser(user.id!!)!!.rewards)
        // Exactly one winner entry, with the player's name and id, shows that the second submit
        // recorded nothing.
        assertEquals(listOf("Ann" to user.id), rounds("winners").map { it.username to it.userId })
        assertEquals(listOf("Ann"), rounds("user/${user.id}/game_archive").map { it.winner })
        val profile = openHome()
        waitUntil("the profile lists the winner") { profile.text(R.id.profile_winners) == "Ann: APPLE\n" }
    }

    @Test
    fun aRoundThatIsNotLiveOrMissingIsOver() {
        signUp("Ann", tokens = 3)
        // A status other than LIVE ends the round; the null token view shows that the game screen
        // did not appear.
        val home = play(apple("round-1", status = "WINNER_BREAK"))
        assertEquals("Please come back in a couple minutes while we set up next round!", alert("Round is Over!"))
        assertNull(home.findViewById(R.id.token))

        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // A missing live document gives the same "Round is Over!" alert.
        await(firestore.collection("word").document("live").delete())
        openHome().open(R.id.menu_play)
        assertEquals("Please come back in a couple minutes while we set up next round!", alert("Round is Over!"))
    }

    @Test
    fun theBottomHalfDisplayingTheWinnerShowsTheProfileInPlaceOfBothHalves() {
        val user = signUp("Ann", tokens = 3)
        val home = play(apple(user.id))
        waitUntil("both halves show") { home.text(R.id.token) == "3" && home.text(R.id.hint_txt) == "a fruit" }
        val fragments = home.supportFragmentManager
        val halves = listOf(R.id.top_half_frag_container, R.id.bottom_half_frag_container).map { fragments.findFragmentById(it)!! }
        (halves[1] as BottomMVP.View).displayWinner(user)
        assertTrue(fragments.findFragmentById(R.id.frag_container) is MainFragment)
        assertTrue(halves.all { it.isDetached })
    }

    @Test
    fun withNoTokensTheBottomHalfIsTheCheckout() {
        signUp("Ann", tokens = 0)
        val home = play(apple("round-1"))
        waitUntil("the checkout shows in the bottom half and the round in the top half") {
            home.supportFragmentManager.findFragmentById(R.id.bottom_half_frag_container) is CheckoutActivity &&
                home.text(R.id.hint_txt) == "a fruit"
        }
        // With zero tokens, this toast explains why the bottom half shows checkout.
        assertEquals("You do not have anymore tokens. Please visit memberships to get more!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aMissingOrWrongLetterDoesNotWin() {
        val user = signUp("Ann", tokens = 3)
        val home = play(apple(user.id))
        waitUntil("both halves show") { home.text(R.id.token) == "3" }

        // A gap is reported by the first empty box and costs no token, as the unchanged 3
        // confirms.
        home.submit("AP")
        assertEquals("Third letter is missing", ShadowToast.getTextOfLatestToast())
        home.submit("")
        assertEquals("First letter is missing", ShadowToast.getTextOfLatestToast())
        assertEquals(3L, storedUser(user.id!!)!!.tokens)

        // A full wrong guess costs a token, from 3 to 2, but leaves the round LIVE with no winner.
        home.submit("APPLY")
        assertEquals("Want to give it another shot?? Hint: The letter Y, will never pass", alert("Wrong"))
        waitUntil("a token is taken") { storedUser(user.id!!)!!.tokens == 2L }
        assertEquals("LIVE", liveRound().status)
        assertTrue(rounds("winners").isEmpty())
    }
}
