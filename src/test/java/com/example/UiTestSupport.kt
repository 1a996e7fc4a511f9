package com.example

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.data.PreferenceManager
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Waits for the network and database work a tap started, until the text shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    try { waitFor { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() } }
    catch (e: Throwable) { println("DEBUGTREE " + onRoot().printToString()); throw e }
}

/** The node with this text, scrolled into view when it sits in a scrolling screen. */
fun ComposeTestRule.shown(text: String): SemanticsNodeInteraction =
    onNodeWithText(text).also { node -> runCatching { node.performScrollTo() } }

/** Waits for background work (the database, WorkManager's workers) to reach the condition. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(15_000) {
    idle()
    condition()
}

/**
 * Replies from the server's threads come back as messages to the main looper, and the view model's
 * delays run on its clock, which Robolectric moves only when told: move it with the real time.
 */
private fun idle() = ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)

fun ComposeTestRule.type(field: String, text: String) {
    shown(field).performTextReplacement(text)
}

fun ComposeTestRule.tap(text: String) {
    shown(text).performClick()
}

/** Today as the app stamps its scans: the date in the Africa/Lagos zone. */
fun lagosToday(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("Africa/Lagos") }.format(Date())

/** Starts the app as the launcher does, its server settings pointing at the given server. */
fun launchApp(server: StubServer?): ActivityScenario<MainActivity> {
    if (server != null) PreferenceManager(Host.context).apply {
        accessCode = server.accessCode
        customBaseUrl = server.url
    }
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ComposeTestRule.logIn(username: String, password: String) {
    type("Username", username)
    type("Password", password)
    tap("Login")
}
