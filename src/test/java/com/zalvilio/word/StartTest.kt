/*
 * Checks that a launch with nobody signed in, after resetBackend, ends on the login fragment with
 * its email and password fields visible.
 */
package com.zalvilio.word

import android.widget.EditText
import com.zalvilio.word.ui.login.LoginFragment
import com.zalvilio.word.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = resetBackend()

    @Test
    fun signedOutUserGetsTheLoginScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The login fragment can arrive after setup() returns, so the test waits for it.
        waitUntil("the login screen shows") { activity.supportFragmentManager.fragments.any { it is LoginFragment } }
        assertTrue(activity.findViewById<EditText>(R.id.input_email).isShown)
        assertTrue(activity.findViewById<EditText>(R.id.input_password).isShown)
    }
}
