/*
 * Calls the app's Firestore and Auth data sources as the app does, under Robolectric, and checks
 * what is stored and what is delivered. Each test starts from resetBackend and creates its own
 * accounts. waitUntil, which runs the main looper, lets listeners and tasks settle. The cases
 * cover message delivery and notifications, sign-up and sign-in passwords, a user record with its
 * nested classes, repeated video listeners and the all-or-nothing token batch.
 */
package com.zalvilio.word

import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.zalvilio.word.data.database.mysteryword.MysteryWordDatasourceImpl
import com.zalvilio.word.data.database.mysteryword.Token
import com.zalvilio.word.data.database.usource.message.MessageSourceImpl
import com.zalvilio.word.data.database.usource.registration.RegistrationDataSourceImpl
import com.zalvilio.word.data.database.usource.stream.StreamDataSourceImpl
import com.zalvilio.word.data.database.usource.user.UserSourceImpl
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.data.models.User
import com.zalvilio.word.data.models.VideoUri
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.UUID

/** The app's data sources, called as the app calls them, over the Firebase stand-ins. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FirebaseDataTest {
    private val firestore = FirebaseFirestore.getInstance()

    @Before
    fun setUp() = resetBackend()

    // Task callbacks run on the main looper, so suspending calls that await one run off it.
    private fun <T> awaitOffMain(block: suspend () -> T): T {
        // async on GlobalScope runs the block on a background dispatcher, while waitUntil keeps
        // idling the main looper so the task callbacks the block awaits can run.
        val result = GlobalScope.async { block() }
        waitUntil("the call ends") { result.isCompleted }
        // Rethrows the block's exception, if it threw one; the wait above ensures the result is
        // complete.
        return result.getCompleted()
    }

    /**
     * The random address gives each call a new account, so no two tests share an email; the
     * password is always secret1.
     */
    private fun newAccount(email: String = "${UUID.randomUUID()}@mail.example"): String =
        awaitOffMain { RegistrationDataSourceImpl().createUser(User(info = User.Info(email, "secret1"))) }!!.user!!.uid

    /**
     * Records every value in order, including the current value, which arrives as soon as the
     * observer is registered.
     */
    private fun <T> LiveData<T>.values(): MutableList<T> = mutableListOf<T>().also { list -> observeForever { list += it } }

    /**
     * Splits a path such as user/abc at its last slash into the collection user and the document
     * abc, and reads the get task's result at once.
     */
    private fun document(path: String) =
        firestore.collection(path.substringBeforeLast('/')).document(path.substringAfterLast('/')).get().result

    @Test
    fun eachMessageReachesTheRecipientsConversationOnceAndItsNotification() {
        val sender = newAccount()
        val recipient = newAccount()
        val recipientSide = MessageSourceImpl()
        // The first call's listener stays registered, so the test also checks that asking twice
        // does not double the deliveries.
        recipientSide.getMessage(sender) // asked again below, as when the conversation opens again
        val conversation = recipientSide.getMessage(sender).blockingFirst().values()
        val notification = recipientSide.getLiveNotification().values()
        waitUntil("the recipient listens") { notification.size == 1 } // the empty notification document

        // The fixed times are 60,000 ms apart, which keeps the two messages distinct and in a
        // known order.
        val first = TextMessage("hello", Date(1_600_000_000_000), sender, recipient, "Ann", "text")
        val second = first.copy(text = "again", time = Date(1_600_000_060_000))
        // The message is sent from a separate instance, so it reaches the recipient only through
        // the store and never through recipientSide.
        MessageSourceImpl().sendMessage(first)
        // The notification count includes the empty document seen first, so one message makes 2
        // and two messages make 3.
        waitUntil("the first message arrives") { conversation.size == 1 && notification.size == 2 }
        MessageSourceImpl().sendMessage(second)
        // conversation may go above 2 here, so a duplicate is reported by the equality check below
        // rather than by a timeout.
        waitUntil("the second message arrives") { conversation.size >= 2 && notification.size == 3 }
        assertEquals(listOf(first, second), conversation)
        assertEquals(second, notification.last())
        assertEquals(2, firestore.collection("messages/$sender/$recipient").get().result.documents.size)
        // The server refusing the listeners (as on a revoked permission) ends them quietly.
        firestore.failListeners(FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions."))
        // Idling the looper delivers any pending callbacks before the count is checked; it stays
        // at 3, so the error adds no value.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, notification.size)
    }

    @Test
    fun signUpAndSignInTakeOnlyTheAccountsOwnPassword() {
        val email = "${UUID.randomUUID()}@mail.example"
        val registration = RegistrationDataSourceImpl()
        val uid = newAccount(email)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        // Signing up again with an email that is taken fails, even with a different password.
        val taken = registration.createNewUser(email, "other12").blockingFirst()
        waitUntil("sign-up ends") { taken.isComplete }
        assertFalse(taken.isSuccessful)

        // Signing out first means the checks below see only the effect of the sign-in.
        registration.logOut()
        // signInUser suspends but returns a task that may still be running, so the test waits for
        // it.
        val wrong = runBlocking { registration.signInUser(email, "wrong12") }
        waitUntil("sign-in ends") { wrong.isComplete }
        assertFalse(wrong.isSuccessful)
        assertTrue(wrong.exception!!.message!!.isNotEmpty())
        assertFalse(registration.isUserSignedIn())
        val right = runBlocking { registration.signInUser(email, "secret1") }
        assertEquals(uid, right.result.user!!.uid)
    }

    @Test
    fun createdUserReadsBackWithItsNestedClassesAndLongTokens() {
        val uid = newAccount()
        // Every field is set, including the nested Info, Stats and Payments, so the round trip
        // checks each one, the Long values among them.
        val user = User(true, uid, "file:///pic", "Ann", "ann@mail.example", 20L, User.Info("ann@mail.example", "secret1", "Lee"),
            User.Stats("yes", 7L, "3"), User.Payments("gold", "d", "p"), 5L, 1L)
        val source = UserSourceImpl()
        source.createNewUser(user)
        // createNewUser returns nothing to wait on, so the test waits for its userList entry.
        waitUntil("the userList entry is added") { !firestore.collection("userList").get().result.isEmpty }

        val read = source.getLiveUser().values()
        waitUntil("the user reads back") { read.isNotEmpty() }
        assertEquals(user, read.single())
        // Creating a user also adds a support contact under contact/uid/contacts.
        val support = firestore.collection("contact/$uid/contacts").get().result.documents.single()
        assertEquals(Contacts("support", "Support", "support@mail.example"), support.toObject(Contacts::class.java))
        val listed = firestore.collection("userList").get().result.documents.single()
        // The userList entry copies the user's id, name, email and photoUri into a Contacts.
        assertEquals(Contacts(uid, "Ann", "ann@mail.example", "file:///pic"), listed.toObject(Contacts::class.java))
    }

    @Test
    fun theUsersVideosArriveOnceHoweverOftenAskedForAndARefusedListenerIsNoCrash() {
        val uid = newAccount()
        val (first, second) = listOf(VideoUri(title = "one"), VideoUri(title = "two"))
        firestore.collection("user/$uid/video").document("one").set(first)
        val source = StreamDataSourceImpl(firestore)
        val videos = source.video.values()
        source.getAllVideo()
        waitUntil("the first listener delivers") { videos.size == 1 }
        source.getAllVideo()
        waitUntil("the second listener delivers") { videos.size == 2 }
        firestore.collection("user/$uid/video").document("two").set(second)
        waitUntil("the new video arrives") { videos.last() == second }
        // Trace: each of the two listeners delivers the stored video once, then the write of two
        // brings first and second in a single pass, so asking again does not double later updates.
        assertEquals(listOf(first, first, first, second), videos)

        firestore.failListeners(FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions."))
        shadowOf(Looper.getMainLooper()).idle()
        // The count stays at 4: the refused listeners neither deliver values nor throw.
        assertEquals(4, videos.size)
    }

    @Test
    fun tokenBatchFailsWholeOnAMissingDocumentAndAppliesWholeOtherwise() {
        val uid = newAccount()
        val user = User(id = uid, tokens = 20L)
        UserSourceImpl().createNewUser(user)
        // The user document has to exist before the batch, so that word/live is the only document
        // absent at the first commit.
        waitUntil("the user is written") { document("user/$uid").exists() }
        val word = MysteryWord("a", "p", "p", "l", "e", reward = 100L)
        val source = MysteryWordDatasourceImpl()
        val token = Token(amount = 5L, action = "guess", id = uid)

        // susUpdateTokenCount builds the batch and commit() sends it; the batch includes an update
        // of word/live, which does not exist yet.
        val failed = runBlocking { source.susUpdateTokenCount(user, token, word) }.commit()
        waitUntil("the batch ends") { failed.isComplete }
        assertFalse("update of the missing word/live", failed.isSuccessful)
        // Neither the token document nor the user's tokens changed, because the batch applies all
        // of its writes or none.
        assertFalse(document("token/$uid").exists())
        assertEquals(20L, document("user/$uid").toObject(User::class.java)!!.tokens)

        firestore.collection("word").document("live").set(word)
        val done = runBlocking { source.susUpdateTokenCount(user, token, word) }.commit()
        waitUntil("the batch ends") { done.isComplete }
        assertTrue(done.isSuccessful)
        // The user's 20 tokens plus the token's amount of 5 give 25.
        assertEquals(25L, document("user/$uid").toObject(User::class.java)!!.tokens)
        assertEquals(token, document("token/$uid").toObject(Token::class.java))
    }
}
