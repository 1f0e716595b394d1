/*
 * Robolectric tests of the home screen. Each test starts from resetBackend, creates a user through
 * signUp and opens the home activity with openHome. Firestore and Storage data is written directly
 * to drive what the screen shows. The views, started intents, dialogs and notifications are then
 * read back through Robolectric shadows. Asynchronous results are checked through waitUntil
 * conditions; the only fixed delay is one short sleep at the end of the upload test.
 */
package com.zalvilio.word.ui

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.zalvilio.word.App
import com.zalvilio.word.R
import com.zalvilio.word.data.database.usource.message.MessageSourceImpl
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.data.models.User
import com.zalvilio.word.open
import com.zalvilio.word.openHome
import com.zalvilio.word.resetBackend
import com.zalvilio.word.shownFragment
import com.zalvilio.word.signUp
import com.zalvilio.word.ui.challenges.eightletter.EightLettersFragment
import com.zalvilio.word.ui.listofusers.ListOfUsersFragment
import com.zalvilio.word.ui.listofusers.requests.RequestsFragment
import com.zalvilio.word.ui.login.LoginFragment
import com.zalvilio.word.ui.main.MainActivity
import com.zalvilio.word.ui.membership.MembershipFragment
import com.zalvilio.word.ui.messages.MainMessageFragment
import com.zalvilio.word.ui.sqpayment.CheckoutActivity
import com.zalvilio.word.ui.word.WordFragment
import com.zalvilio.word.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = resetBackend()

    @Test
    fun signedInUserSeesTheProfileWithNameTokensAndWinners() {
        // The winner document is written before sign-up and before home opens, so the profile has
        // to read it from the winners collection. Its five letters joined after the username make
        // the expected profile line.
        FirebaseFirestore.getInstance().collection("winners").document()
            .set(MysteryWord("B", "R", "A", "V", "O", username = "Winnie"))
        // The 20 tokens given here are what the profile_tokens text must contain below.
        signUp("Ann Home", tokens = 20)
        val home = openHome()
        // Every dialog shown while home was set up, such as a loading dialog, must be hidden by
        // now.
        assertTrue("the loading dialog is hidden", ShadowDialog.getShownDialogs().none { it.isShowing })
        assertEquals("Ann Home", home.findViewById<TextView>(R.id.profile_name).text.toString())
        assertTrue(home.findViewById<TextView>(R.id.profile_tokens).text.contains("20"))
        // Name and tokens are asserted at once, but the winners text is awaited because it may
        // fill in later.
        waitUntil("the winners show") { home.findViewById<TextView>(R.id.profile_winners).text.contains("Winnie: BRAVO") }
    }

    @Test
    fun eachMenuEntryOpensItsScreen() {
        // A word with status LIVE is stored under word/live before the play entry is opened.
        FirebaseFirestore.getInstance().collection("word").document("live")
            .set(MysteryWord("S", "T", "O", "N", "E", hint = "rock", reward = 5, status = "LIVE"))
        signUp("Menu User")
        val home = openHome()
        // Each pair is a menu item id and the class expected after it is chosen. The user here has
        // no payments set, unlike the member in the next test.
        val screens = listOf(
            R.id.menu_play to WordFragment::class.java,
            R.id.menu_messages to MainMessageFragment::class.java,
            R.id.menu_find_users to ListOfUsersFragment::class.java,
            R.id.menu_requests to RequestsFragment::class.java,
            R.id.menu_rewards to MembershipFragment::class.java,
            R.id.menu_membership to CheckoutActivity::class.java,
            R.id.menu_eight_letters to EightLettersFragment::class.java)
        // All entries are opened in turn from the same home activity, so each one must replace
        // whatever the previous entry showed.
        for ((item, screen) in screens) {
            home.open(item)
            waitUntil("${screen.simpleName} shows") { screen.isInstance(home.shownFragment()) }
        }
    }

    @Test
    fun memberOpensMembershipInsteadOfTheCheckout() {
        // With a gold membership in payments, the membership entry must lead to MembershipFragment
        // instead of CheckoutActivity.
        signUp("Member") { payments = User.Payments(membership = "gold") }
        val home = openHome()
        home.open(R.id.menu_membership)
        waitUntil("the membership screen shows") { home.shownFragment() is MembershipFragment }
    }

    @Test
    fun signOutReturnsToTheLoginScreen() {
        signUp("Leaving User")
        val home = openHome()
        // clickMenuItem drives the options-menu handler directly, without opening a menu.
        shadowOf(home).clickMenuItem(R.id.menu_sign_out)
        waitUntil("home finishes") { home.isFinishing }
        // The user must be signed out as well as home finishing, so the restarted MainActivity
        // below starts with nobody signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The intent is taken from the started queue and replayed into a real MainActivity, to
        // check where the restart actually lands.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        waitUntil("the login screen shows") { main.supportFragmentManager.fragments.any { it is LoginFragment } }
    }

    @Test
    fun aMessageToTheUserPostsANotificationWithTheSendersName() {
        val user = signUp("Reader")
        val home = openHome()
        // The message is sent through the real message source, addressed to the signed-in user's
        // id, while home is open. Home must react to it without any other trigger.
        MessageSourceImpl().sendMessage(TextMessage("Hi there", senderId = "bob-id", recipientId = user.id!!, senderName = "Bob"))
        val manager = home.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        waitUntil("a notification is posted") { notifications.size() > 0 }
        // single() fails unless exactly one notification was posted.
        val notification = notifications.allNotifications.single()
        // The notification must use the app's channel, and that channel must also be registered
        // with the manager.
        assertEquals(App.instance.CHANNEL_ID, notification.channelId)
        assertNotNull(manager.getNotificationChannel(App.instance.CHANNEL_ID))
        val extras = notification.extras
        // The title is built from the message's senderName; the text is the message body.
        assertEquals("New message from Bob", extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Hi there", extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    /** A real PNG of the given size, so the shown bitmap tells one picture from another. */
    private fun png(width: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Test
    fun aPickedPictureBecomesThePhotoAndAPickedVideoIsUploaded() {
        val user = signUp("Uploader")
        val home = openHome()
        // The video content is 64 bytes valued 0 to 63, registered as the stream the resolver
        // returns for this URI.
        val video = Uri.parse("content://media/external/video/2")
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        resolver.registerInputStream(video, ByteArrayInputStream(ByteArray(64) { it.toByte() }))
        val doc = FirebaseFirestore.getInstance().collection("user").document(user.id!!)
        val photos = mutableListOf<String?>()
        // Pictures of widths 3 and 5 are picked in turn, so the bitmap shown afterwards tells
        // which upload the profile is displaying.
        for (width in listOf(3, 5)) {
            val picture = Uri.parse("content://media/external/images/$width")
            resolver.registerInputStream(picture, ByteArrayInputStream(png(width)))
            // The button starts a for-result request. It is taken from the queue, checked to be a
            // pick, and answered with the picture URI.
            home.findViewById<View>(R.id.change_pic_btn).performClick()
            val pick = shadowOf(home).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
            // Without the "not in photos" check, the second pass (width 5) would pass at once on
            // the URI saved by the first pass (width 3).
            waitUntil("the picture is the user's photo") { doc.get().result?.toObject(User::class.java)?.photoUri.let { it != null && it !in photos } }
            // Both pictures are stored at the same images path, so the current download URL must
            // equal the URI saved on the user document.
            val photo = FirebaseStorage.getInstance().getReference("${user.id}/images").downloadUrl
            assertEquals(photo.result.toString(), doc.get().result!!.toObject(User::class.java)!!.photoUri)
            photos += photo.result.toString()
            // The displayed bitmap's width must match the width of the PNG just picked, e.g. 5 on
            // the second pass.
            waitUntil("the profile shows the new picture") {
                (home.findViewById<ImageView>(R.id.profile_img).drawable as? BitmapDrawable)?.bitmap?.width == width
            }
        }
        // Tokens are changed in the document directly, so the profile has to follow live document
        // updates.
        doc.update("tokens", 7L)
        waitUntil("the profile shows the new token count") { home.findViewById<TextView>(R.id.profile_tokens).text.toString() == "Tokens: 7" }

        // A video that can't be read fails its upload without crashing the app; the next one goes up.
        val crashes = mutableListOf<Throwable>()
        // Exceptions that escape any thread are collected here instead of ending the test, so a
        // crash from the failing upload shows up in the final assertion.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // The first URI has no stream registered with the resolver, so it cannot be read. The
        // second is the video registered above.
        for (picked in listOf(Uri.parse("content://media/external/video/unreadable"), video)) {
            home.findViewById<View>(R.id.upload_video_btn).performClick()
            val file = shadowOf(home).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, file.intent.action)
            shadowOf(home).receiveResult(file.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        waitUntil("the video is uploaded") { FirebaseStorage.getInstance().getReference("${user.id}/videos").downloadUrl.isSuccessful }
        // Gives any late failure from the unreadable upload time to reach the handler before the
        // handler is removed.
        Thread.sleep(300)
        Thread.setDefaultUncaughtExceptionHandler(null)
        // Comparing with an empty list prints any recorded crash in the failure message.
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
