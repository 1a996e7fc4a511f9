/*
 * Drives the app's screens through Compose against a StubServer process started for each test
 * instance. Each test launches MainActivity through launchApp. Passing a server writes its access
 * code and URL into the preferences first, while null leaves the stored settings as they are. The
 * tests cover saving server settings, logging in by role, logging out and changing the password.
 */
package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.data.AppDatabase
import com.example.data.PreferenceManager
import com.example.data.StudentEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1-4: server settings, login by role, logout, change password, from the screens. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * The rule starts no activity itself, because each test launches MainActivity through
     * ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StubServer()
    /**
     * A new PreferenceManager is built on every read, so the assertions see the values stored at
     * that moment.
     */
    private val prefs get() = PreferenceManager(Host.context)

    @Before fun setUp() = Host.start()
    /**
     * Closing the server stops the Python process that this instance started.
     */
    @After fun tearDown() = server.close()

    @Test fun serverSettingsAreValidatedThenSaved() = launchApp(null).use {
        compose.tap("Server Settings")
        compose.tap("Save")
        compose.waitForText("Access Code cannot be empty.")
        // The code is typed with surrounding spaces, and the stored value checked at the end is
        // "CODE", so the form trims it.
        compose.type("Access Code", " CODE ")
        compose.type("Base URL", "ftp://127.0.0.1")
        compose.tap("Save")
        compose.waitForText("URL must start with http:// or https://")
        // The URL is saved with a trailing slash but stored without it, which is why it equals
        // server.url.
        compose.type("Base URL", server.url + "/")
        compose.tap("Save")
        compose.waitForText("Sign in to continue")
        assertEquals(listOf("CODE", server.url), listOf(prefs.accessCode, prefs.baseUrl))
    }

    @Test fun loginRoutesEachRoleToItsHomeAndAStoredSessionReopensIt() {
        // tom is created on the server as a teacher through the admin's token, before the app
        // starts.
        server.addUser("tom", "teach123", "teacher")
        launchApp(server).use {
            compose.tap("Login")
            compose.waitForText("Username and password cannot be empty.")
            // A wrong password gets past the empty-field check and is refused by the server.
            compose.logIn("admin", "wrong")
            compose.waitForText("Invalid username or password")
            compose.logIn("admin", "secret")
            compose.waitForText("Admin Dashboard")
            compose.tap("Logout")
            compose.waitForText("Sign in to continue")
            compose.logIn("tom", "teach123")
            compose.waitForText("Teacher Dashboard")
            // the account kept on the device holds no password that can be read back
            assertNotEquals("teach123", runBlocking { AppDatabase.getDatabase(Host.context).userDao().getUserByUsername("tom") }!!.password)
        }
        // the app started again with the stored session opens the teacher's home, not the login
        launchApp(null).use {
            compose.waitForText("Teacher Dashboard")
            compose.onNodeWithText("Signed in as tom (Teacher)").assertExists()
        }
    }

    @Test fun logoutClearsTheSessionAndTheLocalTables() = launchApp(server).use {
        compose.logIn("admin", "secret")
        compose.waitForText("Admin Dashboard")
        val db = AppDatabase.getDatabase(Host.context)
        runBlocking { db.studentDao().insertStudent(StudentEntity(studentRef = "S9", studentName = "Ann", className = "G1", department = "Sci", qrCode = "S9")) }
        compose.tap("Logout")
        compose.waitForText("Sign in to continue")
        // The tables are cleared in the background after the screen changes, so the test waits up
        // to five seconds for the student count to reach zero.
        compose.waitUntil(5_000) { runBlocking { db.studentDao().getStudentCount() } == 0 }
        assertFalse(prefs.isLoggedIn)
        // Logging out keeps the server URL.
        assertEquals(server.url, prefs.baseUrl)
    }

    @Test fun changePasswordChecksTheFormThenTheServer() = launchApp(server).use {
        compose.logIn("admin", "secret")
        compose.waitForText("Admin Dashboard")
        compose.tap("Change Password")
        compose.type("Current Password", "secret")
        compose.type("New Password", "newpass1")
        compose.type("Confirm Password", "newpass2")
        compose.tap("Update Password")
        // Mismatched new passwords are caught on the form before any request is sent.
        compose.waitForText("New password and confirm password do not match.")
        compose.type("Confirm Password", "newpass1")
        compose.type("Current Password", "wrong")
        compose.tap("Update Password")
        // A wrong current password is refused by the server, and its message is shown.
        compose.waitForText("Current password is incorrect")
        compose.type("Current Password", "secret")
        compose.tap("Update Password")
        compose.waitForText("Password changed successfully")
    }
}
