/*
 * Starts the real MainActivity under Robolectric and walks it from the splash to the login screen.
 * For each screen it prints the texts gathered by screenTexts and writes a PNG. The init block
 * prints the stub's address when the class is constructed. The start method controls the Compose
 * clock so the splash can be captured before the app moves on.
 */
package com.brivafen.autodishes

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): launches MainActivity under Robolectric against the backend
 * replacement, prints the text of each screen it reaches and saves a screenshot under target/.
 * Not a test: surefire runs it only when asked for with -Dtest=AppStart.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    init {
        println("Backend replacement at ${TestBackend.stub.baseUrl}")
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // With the clock frozen, the splash stays put while show captures it. Turning the clock
        // back on lets the app run on until the 登录 text appears, or fails after 20 seconds.
        compose.mainClock.autoAdvance = false
        show("splash")
        compose.mainClock.autoAdvance = true
        compose.waitUntil(20_000) { compose.onAllNodesWithText("登录").fetchSemanticsNodes().isNotEmpty() }
        show("login")
    }

    private fun show(name: String) {
        compose.waitForIdle()
        println("== Screen: $name")
        // The unmerged tree keeps every separate text, so the printout lists each label on its own
        // rather than merged into its parent.
        screenTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        val file = File("target/start-$name.png")
        file.outputStream().use {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("== Screenshot: ${file.absolutePath}")
    }
}
