package com.zalvilio.word

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The in-memory Firebase stand-ins live for the whole test run: start each test signed out and empty.
 * Also installs the provider that the manifest declares for Picasso, as Android does and Robolectric doesn't.
 */
fun resetBackend() {
    FirebaseAuth.getInstance().signOut()
    FirebaseFirestore.getInstance().clearPersistence()
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.zalvilio.word.com.squareup.picasso")
}

/** Runs the main looper (and its clock) until the condition holds; background work gets time to finish. */
fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("Timed out waiting until $what")
}
