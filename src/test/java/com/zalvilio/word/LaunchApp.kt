/*
 * Launches the app from MainActivity in Robolectric with native graphics and waits for the login
 * fragment. It then lays the window out at 480 by 800 pixels, prints each visible text view and
 * writes the drawn window to a PNG file.
 */
package com.zalvilio.word

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalvilio.word.ui.login.LoginFragment
import com.zalvilio.word.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in Robolectric from its launcher activity, prints the texts on screen and saves a
 * screenshot to target/screenshots/start.png: `mvn test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        // Clears any session left by an earlier test, so the launcher shows the login screen
        // instead of home.
        resetBackend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the first screen shows") { activity.supportFragmentManager.fragments.any { it is LoginFragment } }
        val root = activity.window.decorView
        // The window is measured and laid out by hand, so the drawing has a fixed size of 480 by
        // 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        printTexts(root)
        val shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // mkdirs creates target/screenshots if it does not exist; the quality of 100 passed to
        // compress has no effect on lossless PNG.
        val file = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A text view with empty text prints its hint in square brackets instead.
        if (view is TextView && view.isShown) println("${view.javaClass.simpleName}: ${view.text.ifEmpty { "[" + view.hint + "]" }}")
        // Recurses depth-first through every child.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
