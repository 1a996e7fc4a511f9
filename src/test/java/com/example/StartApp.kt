/*
 * Run as a JUnit test under Robolectric with native graphics, so that views really draw into a
 * bitmap. It starts a StubServer, launches the app pointed at it, waits until the UI is idle, then
 * prints the connection details and every text on the first screen. Finally it draws the window's
 * decor view into a PNG under target/start. The server process is closed by use once run returns
 * or throws.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (tools/start), not a test: starts the stand-in server and MainActivity under
 * Robolectric as a device would, prints the texts of the first screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        StubServer().use { server -> run(server) }
    }

    private fun run(server: StubServer) {
        Host.start()
        launchApp(server).use { scenario ->
            compose.waitForIdle()
            println("Attendance server: ${server.url} (access code ${server.accessCode}, admin/secret)")
            println("First screen:")
            // Both plain text and the contents of editable fields are matched.
            val texts = SemanticsMatcher("has text") { SemanticsProperties.Text in it.config || SemanticsProperties.EditableText in it.config }
            // The unmerged tree lists each text node on its own rather than merged into its
            // parent.
            for (node in compose.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes()) {
                // An empty field yields null through ifEmpty, and listOfNotNull then drops it.
                val shown = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null })
                shown.forEach { println("  $it") }
            }
            // onActivity runs the drawing on the main thread, where the view lives.
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/start/first-screen.png").absoluteFile.apply { parentFile.mkdirs() }
                // PNG is lossless, so the quality argument of 100 has no effect.
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: $png")
            }
        }
    }
}
