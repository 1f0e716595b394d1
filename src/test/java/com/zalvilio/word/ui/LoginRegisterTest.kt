/*
 * Robolectric tests of the sign-in and registration screens hosted in MainActivity, each starting
 * from resetBackend. Small helpers build the activity, wait for the login or register fragment,
 * type into fields and click buttons. toastAfter is how every refusal message is read.
 * Registration always goes through fillAndPick, which confirms the dialog and answers the picture
 * picker with pictureBytes. A successful registration is then checked against the saved file and
 * the Firestore documents it creates.
 */
package com.zalvilio.word.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.R
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.newEmail
import com.zalvilio.word.resetBackend
import com.zalvilio.word.signUp
import com.zalvilio.word.ui.home.HomeActivity
import com.zalvilio.word.ui.login.LoginFragment
import com.zalvilio.word.ui.main.MainActivity
import com.zalvilio.word.ui.register.RegisterFragment
import com.zalvilio.word.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginRegisterTest {
    private val firestore = FirebaseFirestore.getInstance()
    /**
     * The content URI returned from the picker. fillAndPick registers pictureBytes as its content,
     * and the registration test compares the saved file with those eight bytes.
     */
    private val picture = Uri.parse("content://media/external/images/media/7")
    private val pictureBytes = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)

    @Before
    fun setUp() = resetBackend()

    /**
     * The login fragment is awaited because it is added to the activity after setup.
     */
    private fun loginScreen(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the login screen shows") { activity.supportFragmentManager.fragments.any { it is LoginFragment } }
        return activity
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Clears the recorded toasts first, so a toast left from an earlier step cannot satisfy the
     * wait. It then runs the action and returns the newest toast text.
     */
    private fun toastAfter(what: String, action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil(what) { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun signIn(activity: Activity, email: String, password: String) {
        activity.type(R.id.input_email, email)
        activity.type(R.id.input_password, password)
        activity.click(R.id.signin_btn)
    }

    private fun registerScreen(): MainActivity = loginScreen().also { activity ->
        activity.click(R.id.to_registration_btn)
        waitUntil("the register screen shows") { activity.supportFragmentManager.fragments.any { it is RegisterFragment } }
    }

    /**
     * Fills every registration field, using "Lee" as the fixed last name, then confirms the dialog
     * and answers the picture picker. The picker is awaited on every call, so in the refusal tests
     * the toast is read only after a picture has been picked.
     */
    private fun fillAndPick(activity: Activity, name: String, email: String, password: String) {
        activity.type(R.id.input_fname, name)
        activity.type(R.id.reg_input_last_name, "Lee")
        activity.type(R.id.reg_input_email, email)
        activity.type(R.id.reg_input_password, password)
        activity.click(R.id.register_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the picture picker opens") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The for-result request is kept to answer with receiveResult. The matching plain started
        // entry is checked to be a pick action.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivity.action)
        // A supplier gives each open of the URI a fresh stream over the same bytes, so the picture
        // can be read more than once.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(pictureBytes) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
    }

    @Test
    fun knownAccountSignsInToHome() {
        val email = newEmail()
        // The account is created and then signed out, so the activity starts on the login screen
        // instead of going home.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        FirebaseAuth.getInstance().signOut()
        val activity = loginScreen()
        signIn(activity, email, "secret1")
        waitUntil("home opens") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After starting home, the login activity finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginRefusesEmptyFieldsAndAWrongPasswordAndOffersItsOtherButtons() {
        val email = newEmail()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        FirebaseAuth.getInstance().signOut()
        val activity = loginScreen()
        // Empty email, then empty password, then a wrong password. Each must produce its own
        // toast.
        assertEquals("Email must be filled", toastAfter("empty email") { signIn(activity, "", "secret1") })
        assertEquals("Password must be filled", toastAfter("empty password") { signIn(activity, email, "") })
        val failure = toastAfter("wrong password") { signIn(activity, email, "wrong12") }
        assertTrue(failure, failure.contains("password is invalid"))
        // A refused sign-in must not start any activity.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        assertEquals("Forgot password btn clicked", toastAfter("forgot password") { activity.click(R.id.forgot_pasword_btn) })

        val password = activity.findViewById<EditText>(R.id.input_password)
        // The password field's input type is compared as a raw number: 129 before the eye button,
        // 145 after one press, and back to 129 after a second press.
        assertEquals(129, password.inputType)
        activity.click(R.id.password_eye_btn)
        assertEquals(145, password.inputType)
        activity.click(R.id.password_eye_btn)
        assertEquals(129, password.inputType)

        activity.click(R.id.to_registration_btn)
        waitUntil("the register screen shows") { activity.supportFragmentManager.fragments.any { it is RegisterFragment } }
    }

    @Test
    fun newAccountIsRegisteredWithItsPictureAndRestartsIntoHome() {
        val email = newEmail()
        val activity = registerScreen()
        fillAndPick(activity, "Ann", email, "secret1")
        // A new registration restarts MainActivity instead of opening home directly.
        waitUntil("the app restarts") { shadowOf(activity).peekNextStartedActivity() != null }
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val document = firestore.collection("user").document(uid)
        // The photo URI is set only after the picture is stored. The "file:" prefix means the wait
        // passes only once the URI points to a local file.
        waitUntil("the picture is uploaded") { document.get().result.toObject(User::class.java)?.photoUri?.startsWith("file:") == true }
        val user = document.get().result.toObject(User::class.java)!!
        // The expected user has 20 tokens, rewards 0 and level 1. Its info holds the email, the
        // password and the last name "Lee" from fillAndPick. photoUri is copied from the stored
        // user because its location is generated.
        assertEquals(User(false, uid, user.photoUri, "Ann", email, 20L, User.Info(email, "secret1", "Lee"), rewards = 0L, level = 1L), user)
        // The saved file must hold exactly the bytes registered for the picked URI.
        assertTrue(File(Uri.parse(user.photoUri).path!!).readBytes().contentEquals(pictureBytes))
        waitUntil("the user is listed") { !firestore.collection("userList").get().result.isEmpty }
        // photoUri is cleared before comparing, so only id, name and email are checked for the
        // listed user.
        assertEquals(Contacts(uid, "Ann", email),
            firestore.collection("userList").get().result.documents.single().toObject(Contacts::class.java)!!.copy(photoUri = null))
        // The new user's contacts subcollection must contain exactly one contact, named Support.
        assertEquals("Support", firestore.collection("contact/$uid/contacts").get().result.documents.single()
            .toObject(Contacts::class.java)!!.name)

        // Replaying the restart intent with the new user still signed in must lead to
        // HomeActivity.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        waitUntil("home opens") { shadowOf(restarted).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(restarted).nextStartedActivity.component!!.className)
    }

    @Test
    fun registerRefusesEmptyFieldsABadEmailAndATakenOne() {
        // The taken email comes from an account created through signUp. Signing out makes the
        // register screen start with nobody signed in.
        val taken = signUp("Ann").email!!
        FirebaseAuth.getInstance().signOut()
        val activity = registerScreen()
        // Each triple is name, email and password, with one left empty. The message names that
        // field, e.g. the "Email" case sends an empty email and expects "Email must be filled".
        for ((field, values) in listOf("Email" to listOf("Ann", "", "secret1"), "Password" to listOf("Ann", newEmail(), ""),
                "Name" to listOf("", newEmail(), "secret1"))) {
            assertEquals("$field must be filled", toastAfter("$field refused") { fillAndPick(activity, values[0], values[1], values[2]) })
        }
        assertEquals("Email is in a bad format", toastAfter("bad email") { fillAndPick(activity, "Ann", "ann.mail.example", "secret1") })
        // An email already in use gives a generic error instead of a field message.
        assertEquals("Sign up error. Please try again", toastAfter("taken email") { fillAndPick(activity, "Ann", taken, "secret1") })
        waitUntil("nothing more happens") { true }
        // None of the refused attempts may sign anyone in or start an activity.
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
        // Only the document created for the taken account exists.
        assertEquals(1, firestore.collection("user").get().result.documents.size)
    }

}
