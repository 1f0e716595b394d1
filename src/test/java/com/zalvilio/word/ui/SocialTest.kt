/*
 * Robolectric UI tests for the social screens: finding a user and sending a contact request,
 * accepting a request, messaging a contact, and the empty cases. Each test signs users up through
 * the helpers at the bottom, then opens HomeActivity with openHome. It drives views by typing and
 * clicking, and checks both the rows on screen and the documents stored in Firestore. Results
 * arrive through callbacks on the main looper, so the tests either poll with waitUntil or idle the
 * looper for a fixed time before asserting. Idling first and then asserting an exact count shows
 * that a listener firing again added no duplicate rows.
 */
package com.zalvilio.word.ui

import android.app.ProgressDialog
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.zalvilio.word.R
import com.zalvilio.word.data.database.AppRepository
import com.zalvilio.word.data.database.usource.settings.SettingsDataSourceImpl
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.data.models.User
import com.zalvilio.word.open
import com.zalvilio.word.openHome
import com.zalvilio.word.resetBackend
import com.zalvilio.word.shownFragment
import com.zalvilio.word.signUp
import com.zalvilio.word.ui.home.HomeActivity
import com.zalvilio.word.ui.listofusers.ListOfUsersFragment
import com.zalvilio.word.ui.messages.conversation.ConversationFragment
import com.zalvilio.word.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs the app: photos are decoded, as on a device
class SocialTest {
    /**
     * A getter rather than a stored value, so every use calls getInstance at the moment of the
     * call instead of keeping one instance from construction.
     */
    private val firestore get() = FirebaseFirestore.getInstance()

    /**
     * Runs resetBackend before each test; each test then builds its own users and documents from
     * that starting point.
     */
    @Before
    fun setUp() = resetBackend()

    @Test
    fun findUserAndSendRequest() {
        val bob = signUpWithPhoto("Bob")
        // Alice signs up second, and the rest of the test acts as her. The request that ends up
        // under Bob's requests with her id as the document name confirms this.
        val alice = signUpWithPhoto("Alice")
        val home = openHome()
        home.open(R.id.menu_find_users)
        val list = home.findViewById<RecyclerView>(R.id.search_rc_vew)
        home.findViewById<EditText>(R.id.search_txt).setText(alice.email)
        home.findViewById<Button>(R.id.search_btn).performClick()
        // Searching for one's own email still lists a row, but its send-request button is GONE.
        waitUntil("Alice is listed without the button") { list.getChildAt(0)?.findViewById<Button>(R.id.send_req_btn)?.visibility == View.GONE }
        home.findViewById<EditText>(R.id.search_txt).setText(bob.email)
        home.findViewById<Button>(R.id.search_btn).performClick()
        waitUntil("Bob is listed") { rowText(list, 0, R.id.userlist_email) == bob.email }
        // A second search replaces the earlier result rather than appending to it, so only Bob's
        // row remains.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Bob", rowText(list, 0, R.id.contact_list_txt_view))
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<Button>(R.id.send_req_btn).visibility)
        // A contact of Alice's added meanwhile leaves Bob's row (its view showed Alice before) as it is.
        firestore.collection("contact").document(alice.id!!).collection("contacts").add(Contacts("carol", "Carol", "carol@mail.example"))
        // Idling one second lets the posted callbacks from the added contact run before the row is
        // checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Bob", rowText(list, 0, R.id.contact_list_txt_view))
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<Button>(R.id.send_req_btn).visibility)

        // The toast is checked right away, while the stored request document is polled for because
        // it is written later.
        list.getChildAt(0).findViewById<Button>(R.id.send_req_btn).performClick()
        assertEquals("Request has been sent to Bob!", ShadowToast.getTextOfLatestToast())
        val request = firestore.collection("user").document(bob.id!!).collection("requests").document(alice.id!!)
        waitUntil("the request is stored") { request.get().result.exists() }
        // The request holds Alice's Contacts, including her photoUri, and sits at user/<Bob's
        // id>/requests/<Alice's id>.
        assertEquals(Contacts(alice.id, "Alice", alice.email, alice.photoUri), request.get().result.toObject(Contacts::class.java))

        // The swipe listener is invoked directly, and the test expects it to swap in a new
        // ListOfUsersFragment instance.
        val before = home.shownFragment()
        pullToRefresh(home.findViewById(R.id.list_swipe))
        val rebuilt = home.shownFragment()
        assertTrue(rebuilt is ListOfUsersFragment)
        assertNotSame(before, rebuilt)
        // The server refusing the listeners (as on a revoked permission) leaves the screen as it is.
        firestore.failListeners(FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions."))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(home.shownFragment() is ListOfUsersFragment)
    }

    @Test
    fun acceptContactRequest() {
        val bob = signUpWithPhoto("Bob")
        val alice = signUpWithPhoto("Alice")
        // Bob's request to Alice is sent through the repository with Bob as the sender, so only
        // the accepting side goes through the UI.
        AppRepository().getContactSource().sendRequest(Contacts(alice.id, alice.name, alice.email), bob)
        val request = firestore.collection("user").document(alice.id!!).collection("requests").document(bob.id!!)
        waitUntil("Bob's request is stored") { request.get().result.exists() }
        // Alice signed up last, so home opens as her and lists Bob's request.
        val home = openHome()
        home.open(R.id.menu_requests)
        val list = home.findViewById<RecyclerView>(R.id.request_rc_view)
        waitUntil("Bob's request is listed") { rowText(list, 0, R.id.req_name_txt) == "Bob" }
        assertEquals(bob.email, rowText(list, 0, R.id.textView))

        list.getChildAt(0).findViewById<ImageButton>(R.id.accept_req_btn).performClick()
        // Accepting shows a ProgressDialog and then restarts HomeActivity, finishing the current
        // one.
        waitUntil("the loading message shows") { (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == true }
        waitUntil("home starts again") { shadowOf(home).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
        assertTrue(home.isFinishing)
        waitUntil("the request is removed after the link") { !request.get().result.exists() }
        // List minus removes a "support" id if one is present. Exactly one contact must remain on
        // each side: Bob in Alice's list and Alice in Bob's.
        assertEquals(listOf(bob.id), contactIds(alice.id!!) - "support")
        assertEquals(listOf(alice.id), contactIds(bob.id!!) - "support")
    }

    @Test
    fun messageAContact() {
        // registerWithPhoto uploads the photo, so photoUri becomes the file: URL the app stored
        // rather than the resource URI.
        val bob = registerWithPhoto("Bob")
        val alice = registerWithPhoto("Alice")
        // Bob is made Alice's contact by writing the document directly, with no request step.
        firestore.collection("contact").document(alice.id!!).collection("contacts").add(Contacts(bob.id, "Bob", bob.email, bob.photoUri))
        // Messages are kept under messages/<owner>/<other>; only Alice's copy of this conversation
        // is seeded.
        val mine = firestore.collection("messages").document(alice.id!!).collection(bob.id!!)
        // These are added out of time order: "second" at 2,000,000 ms goes in before "first" at
        // 1,000,000 ms. The conversation therefore has to sort by date to show "first" and then
        // "second".
        mine.add(TextMessage("second", Date(2_000_000), bob.id!!, alice.id!!, "Bob", "TEXT"))
        mine.add(TextMessage("first", Date(1_000_000), alice.id!!, bob.id!!, "Alice", "TEXT"))
        val home = openHome()
        home.open(R.id.menu_messages)
        // Two rows are expected: Bob and the Support contact the app lists alongside him.
        waitUntil("both contacts are listed") { home.findViewById<RecyclerView>(R.id.contact_rc_view).childCount == 2 }
        val before = home.shownFragment()
        // Pulls to refresh on the messages screen's swipe layout, which is expected to rebuild the
        // fragment.
        pullToRefresh(home.findViewById(R.id.testmain))
        assertNotSame(before, home.shownFragment())
        val contacts = home.findViewById<RecyclerView>(R.id.contact_rc_view)
        waitUntil("the rebuilt list shows both contacts") { contacts.childCount == 2 }
        // Idles after the rows appear, so any duplicate rows from listeners would show before the
        // exact count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, contacts.adapter!!.itemCount)
        // The names are compared as a set because the test does not fix the order of Support and
        // Bob.
        val names = (0 until 2).map { rowText(contacts, it, R.id.contact_list_txt_view) }
        assertEquals(setOf("Support", "Bob"), names.toSet())
        // Alice's own data changing (as her tokens do) adds no rows.
        firestore.collection("user").document(alice.id!!).update("tokens", 19L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, contacts.adapter!!.itemCount)

        // Bob's row index comes from the names read above, since either order is allowed.
        contacts.getChildAt(names.indexOf("Bob")).findViewById<ImageView>(R.id.start_message_btn).performClick()
        waitUntil("the conversation opens") { home.shownFragment() is ConversationFragment }
        val messages = home.findViewById<RecyclerView>(R.id.conversation_rc_view)
        waitUntil("both earlier messages show") { messages.childCount == 2 }
        assertEquals(listOf("first", "second"), (0 until 2).map { rowText(messages, it, R.id.textView_message_text) })
        assertTrue(rowText(messages, 0, R.id.textView_message_time)!!.isNotEmpty())
        // Alice's own "first" message is placed at END and Bob's "second" at START, read from the
        // gravity of each row's message_root.
        assertEquals(listOf(Gravity.END, Gravity.START), (0 until 2).map { side(messages, it) })

        val input = home.findViewById<EditText>(R.id.message_input_txt)
        val send = home.findViewById<ImageButton>(R.id.send_msg_btn)
        // The send button is hidden while the input is empty and appears once text is typed.
        assertEquals(View.GONE, send.visibility)
        input.setText("hello Bob")
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()
        // The input is cleared synchronously on click, before any write completes.
        assertEquals("", input.text.toString())
        waitUntil("the new message shows") { messages.adapter!!.itemCount == 3 && messages.childCount == 3 }
        assertEquals("hello Bob", rowText(messages, 2, R.id.textView_message_text))
        // The notification for Bob is stored at notification/<Bob's id>.
        val notification = firestore.collection("notification").document(bob.id!!)
        waitUntil("Bob's notification is stored") { notification.get().result.exists() }
        // After idling, the count is still 3: the sent message was not added twice by the local
        // insert and the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(3, messages.adapter!!.itemCount)
        // Bob's copy at messages/<Bob's id>/<Alice's id> holds only the new message, because the
        // earlier two were seeded only on Alice's side.
        val theirs = firestore.collection("messages").document(bob.id!!).collection(alice.id!!).get().result.documents
        assertEquals(listOf("hello Bob"), theirs.map { it.toObject(TextMessage::class.java)!!.text })
        assertEquals("hello Bob", notification.get().result.toObject(TextMessage::class.java)!!.text)

        // To another screen and back: the views are made again and show each message and contact once.
        home.open(R.id.menu_find_users)
        // Alice's user document changes while the conversation is off screen, to check that coming
        // back does not duplicate rows.
        firestore.collection("user").document(alice.id!!).update("tokens", 18L)
        // Back returns to the conversation, whose views are made again.
        home.onBackPressed()
        waitUntil("the conversation shows again") { home.findViewById<RecyclerView>(R.id.conversation_rc_view)?.childCount == 3 }
        home.findViewById<EditText>(R.id.message_input_txt).setText("again")
        home.findViewById<ImageButton>(R.id.send_msg_btn).performClick()
        val shown = home.findViewById<RecyclerView>(R.id.conversation_rc_view)
        // Waits for at least 4 items and then idles, so an exact 4 proves that no duplicate
        // arrived afterwards.
        waitUntil("the new message shows") { shown.adapter!!.itemCount >= 4 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(4, shown.adapter!!.itemCount)
        home.onBackPressed()
        waitUntil("the contacts show again") { home.findViewById<RecyclerView>(R.id.contact_rc_view)?.childCount == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, home.findViewById<RecyclerView>(R.id.contact_rc_view).adapter!!.itemCount)
    }

    @Test
    fun unknownEmailNoRequestsAndSupportWithoutPhoto() {
        signUpWithPhoto("Alice")
        val home = openHome()
        home.open(R.id.menu_find_users)
        home.findViewById<EditText>(R.id.search_txt).setText("nobody@mail.example")
        home.findViewById<Button>(R.id.search_btn).performClick()
        // A fixed two-second idle replaces waitUntil here, since an empty result gives nothing to
        // wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, home.findViewById<RecyclerView>(R.id.search_rc_vew).adapter!!.itemCount)

        home.open(R.id.menu_requests)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, home.findViewById<RecyclerView>(R.id.request_rc_view).adapter!!.itemCount)

        home.open(R.id.menu_messages)
        val contacts = home.findViewById<RecyclerView>(R.id.contact_rc_view)
        // With no other contacts, Support is the first row.
        waitUntil("Support is listed") { rowText(contacts, 0, R.id.contact_list_txt_view) == "Support" }
        contacts.getChildAt(0).findViewById<ImageView>(R.id.start_message_btn).performClick()
        waitUntil("the conversation with Support opens") { (home.shownFragment() as? ConversationFragment)?.view != null }
        // The conversation opened from the Support row shows "Support" as its contact name.
        assertEquals("Support", home.findViewById<TextView>(R.id.contact_name).text.toString())
    }

    /** A user with a photo and a last name. */
    private fun signUpWithPhoto(name: String) = signUp(name) {
        // Points at a drawable bundled with the app by its resource id, so the photo loads from
        // the package.
        photoUri = "android.resource://com.zalvilio.word/${R.drawable.example_picture}"
        info = User.Info(email, "secret1", "Smith")
    }

    /** A user whose photo is uploaded as registering does, keeping the download URL the app stored. */
    private fun registerWithPhoto(name: String) = signUpWithPhoto(name).apply {
        // Uploads through the settings data source, then polls until the app has stored a file:
        // URL. That URL is copied back into photoUri so later Contacts comparisons match the
        // stored one.
        SettingsDataSourceImpl().updateProfileImage(Uri.parse(photoUri))
        val stored = firestore.collection("user").document(id!!)
        waitUntil("$name's photo is stored") { stored.get().result.toObject(User::class.java)!!.photoUri!!.startsWith("file:") }
        photoUri = stored.get().result.toObject(User::class.java)!!.photoUri
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh, which does
     * what a finished swipe would without simulating the gesture. This depends on that field name
     * in the androidx class.
     */
    private fun pullToRefresh(swipe: SwipeRefreshLayout) =
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()

    /**
     * Returns the gravity of the row's message_root; the cast requires that view's layout params
     * to be FrameLayout.LayoutParams.
     */
    private fun side(list: RecyclerView, row: Int) =
        (list.getChildAt(row).findViewById<View>(R.id.message_root).layoutParams as FrameLayout.LayoutParams).gravity

    /**
     * Returns null when the row or view is not there yet, so waitUntil lambdas can poll without
     * throwing.
     */
    private fun rowText(list: RecyclerView, row: Int, id: Int): String? =
        list.getChildAt(row)?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Uses .result at once, which requires the get task to be already complete; Task.getResult
     * throws otherwise.
     */
    private fun contactIds(uid: String) =
        firestore.collection("contact").document(uid).collection("contacts").get().result.documents
            .map { it.toObject(Contacts::class.java)!!.id }
}
