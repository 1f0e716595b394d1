package com.zalvilio.word

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import com.zalvilio.word.data.database.usource.user.UserSourceImpl
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.home.HomeActivity
import com.zalvilio.word.ui.main.MainActivity
import com.zalvilio.word.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/**
 * The in-memory Firebase stand-ins live for the whole test run: start each test signed out and empty.
 * Also installs the provider that the manifest declares for Picasso, as Android does and Robolectric doesn't.
 */
fun resetBackend() {
    // Signed out, so a launch starts at the login screen.
    FirebaseAuth.getInstance().signOut()
    FirebaseFirestore.getInstance().clearPersistence()
    // The authority must match the one the manifest declares for Picasso's provider.
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.zalvilio.word.com.squareup.picasso")
}

/** Runs the main looper (and its clock) until the condition holds; background work gets time to finish. */
fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // The timeout is wall time; each round also moves the looper's clock 100 ms, so delayed posts
    // run sooner than they would in real time.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        Thread.sleep(10)
    }
    // Throws an AssertionError naming what never happened.
    fail("Timed out waiting until $what")
}

/** Waits until the Firebase task completes and returns its result. */
fun <T> await(task: Task<T>): T {
    waitUntil("a Firebase call completes") { task.isComplete }
    // Reading result throws if the task failed.
    return task.result
}

/**
 * A random address per call, so accounts never collide.
 */
fun newEmail() = "${UUID.randomUUID()}@mail.example"

/** Signs a new account up as the app does (left signed in), with build's changes; returns the stored user. */
fun signUp(name: String, tokens: Long = 20, build: User.() -> Unit = {}): User {
    val email = newEmail()
    // Made directly through FirebaseAuth, which leaves the new account signed in.
    val uid = await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")).user!!.uid
    // tokens defaults to 20, rewards to 0 and level to 1; build runs last, so it overrides any of
    // them.
    val user = User(true, uid, null, name, email, tokens, info = User.Info(email, "secret1"), rewards = 0, level = 1).apply(build)
    UserSourceImpl().createNewUser(user)
    val listed = FirebaseFirestore.getInstance().collection("userList").whereEqualTo("email", user.email)
    // A null result, before the query ends, counts as not listed yet.
    waitUntil("$name is in the userList") { listed.get().result?.isEmpty == false }
    return user
}

/** Launches the app signed in and opens the home screen it starts, once the profile shows. */
fun openHome(): HomeActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The launcher starts home for a signed-in user, so this waits for that intent.
    waitUntil("home is started") { shadowOf(main).peekNextStartedActivity() != null }
    // Takes the intent off the queue, unlike the peek above.
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(HomeActivity::class.java.name, intent.component!!.className)
    // Built from the same intent, so any extras reach home.
    val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    waitUntil("the profile shows") { home.shownFragment() is MainFragment }
    return home
}

/**
 * The fragment in frag_container, or null before any is added.
 */
fun HomeActivity.shownFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.frag_container)

/** Picks the menu item and waits until another screen shows. */
fun HomeActivity.open(menuItem: Int) {
    val before = shownFragment()
    // Fails if the activity did not handle the item.
    assertTrue(shadowOf(this).clickMenuItem(menuItem))
    // Waits for a different fragment whose view is already created.
    waitUntil("the screen opens") { shownFragment().let { it != before && it?.view != null } }
}

/**
 * Throws if no dialog has been shown or the latest one is not an AlertDialog.
 */
fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()
