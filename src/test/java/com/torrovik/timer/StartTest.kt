/*
 * Checks the app start as a user meets it. The splash screen hands off to the main screen showing
 * the first project. A main screen started with no stored unlock code queues the registration
 * screen. The first test also prints every visible text on the main screen and draws its window
 * with native graphics into a PNG file, so the screen can be inspected after a run.
 */
package com.torrovik.timer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The start as a user sees it; `mvn test -Dtest=StartTest` also prints the main screen and writes a PNG of it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @After
    fun tearDown() = TestSupport.endTest()

    @Test
    fun splashOpensMainScreenOfSeededProject() {
        // setup() runs create, start and resume, by which point the splash must have queued
        // MainActivity and be finishing.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // visible() attaches the window so views get measured and laid out with real sizes before
        // being drawn.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        TestSupport.idle()
        assertEquals("Project 1", main.findViewById<TextView>(R.id.project_text).text.toString())

        val root = main.window.decorView
        texts(root).forEach { println(it) }
        // coerceAtLeast(1) keeps createBitmap from throwing if the window was never sized.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        FileOutputStream(File("target/main-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun resumeWithoutUnlockCodeOpensRegistration() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        TestSupport.idle()
        // Drains every queued intent; registration may sit among others, so membership is checked,
        // and the whole list is the failure message.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), RegistrationActivity::class.java.name in started)
    }

    /**
     * Unlike the helper in ScreensTest, this keeps only non-blank text of views actually shown on
     * screen.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
