/*
 * Robolectric tests that launch the app against a StubServer and drive it with Compose helpers
 * such as logIn, tap, type and waitForText, then check both the screen and the Room tables.
 * Host.start resets the static singletons before each test, and the stub server is closed after
 * it. The ID-card test skips the UI and calls the print adapter directly, checking its layout
 * result and pixels of the drawn page.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.example.data.AppDatabase
import com.example.data.PreferenceManager
import com.example.data.StudentEntity
import com.example.ui.IdCardPrintDocumentAdapter
import com.example.ui.idCardAdapter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Jobs 5-8: the admin registers and manages students, prints ID cards, syncs students, registers users. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdminTest {
    /**
     * An empty rule starts no activity of its own, because each test launches the app itself
     * through launchApp.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StubServer()
    /**
     * A getter rather than a stored value, so each use fetches the database that Host.start
     * rebuilt for the current test.
     */
    private val students get() = AppDatabase.getDatabase(Host.context).studentDao()

    @Before fun setUp() = Host.start()
    @After fun tearDown() = server.close()

    /**
     * Waits for the dashboard title before tapping, so the tab exists when it is tapped.
     */
    private fun openAdminTab(tab: String) {
        compose.logIn("admin", "secret")
        compose.waitForText("Admin Dashboard")
        compose.tap(tab)
    }

    @Test fun registerStudentValidatesThenStoresTheServersReferenceAndPhoto() = launchApp(server).use {
        openAdminTab("Students")
        // The stub server has no students yet, so the sync reached on opening the tab reports
        // zero. Waiting for that report lets the sync finish before the form is filled.
        compose.waitForText("Successfully synchronized 0 students", substring = true)
        compose.type("Full Name", "Ada Obi")
        compose.tap("Register Student")
        // With only a name typed, validation stops the registration; the photo path is not among
        // the required fields.
        compose.waitForText("Required fields: Full Name, Class, Department, Parent's Name, and Parent's Phone.")
        val photo = File.createTempFile("ada", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        compose.type("Class", "JSS1")
        compose.type("Department", "Science")
        compose.type("Parent's Name", "Mrs Obi")
        compose.type("Parent's Phone", "08012345678")
        compose.type("Photo File Path", photo.path)
        compose.tap("Register Student")
        compose.waitForText("Student registered successfully!")
        // The write lands asynchronously, so this polls for up to 5000 ms until a row carries a
        // server-issued reference starting with "STU-".
        compose.waitUntil(5_000) { runBlocking { students.getAllStudents() }.any { it.studentRef.startsWith("STU-") } }
        val stored = runBlocking { students.getAllStudents() }.single()
        // The QR code equals the server's reference, and the photo URL is built from that
        // reference.
        assertEquals(listOf("Ada Obi", stored.studentRef, "uploads/students/${stored.studentRef}.jpg"), listOf(stored.studentName, stored.qrCode, stored.photoUrl))
    }

    @Test fun studentListEditsDeletesAndPrintsThroughTheApp() = launchApp(server).use {
        server.addStudent("Bola Ade")
        openAdminTab("Students")
        compose.waitForText("Bola Ade")
        compose.tap("Edit")
        compose.type("Edit Name", "Bola Adeyemi")
        compose.tap("Save Changes")
        compose.waitForText("Bola Adeyemi")
        compose.waitUntil(5_000) { runBlocking { students.getAllStudents() }.single().studentName == "Bola Adeyemi" }
        // Print ID is tapped only to show that printing does not stop the flow, after which Delete
        // empties both the list and the table.
        compose.tap("Print ID")
        compose.tap("Delete")
        compose.waitForText("Student List (0)")
        assertEquals(0, runBlocking { students.getStudentCount() })
    }

    /**
     * The print framework's side: onLayout reports one page, and the card is drawn as onWrite draws
     * it. Robolectric has no native PDF writer (PdfDocument opens closed), so the page is drawn
     * onto a bitmap canvas instead of the PDF page's canvas.
     */
    @Test fun idCardAdapterLaysOutOnePageAndDrawsTheCardWithItsQrCode() {
        // No photo path is set, so the adapter draws its photo placeholder.
        val student = StudentEntity(studentRef = "STU-1", studentName = "Ada Obi", className = "JSS1", department = "Science", qrCode = "STU-1", parentPhone = "0801")
        val adapter = idCardAdapter(Host.context, student)
        // Letter size at 72 dpi is 8.5 × 72 = 612 by 11 × 72 = 792 points, which is why the bitmap
        // below is 612 × 792.
        val attributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 72, 72)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        var info: PrintDocumentInfo? = null
        adapter.onLayout(null, attributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, null)
        // The file name joins the student's name with underscores in place of spaces, and the card
        // fits on one page.
        assertEquals(listOf<Any>("ID_Card_Ada_Obi.pdf", 1), listOf(info!!.name, info!!.pageCount))

        val page = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888)
        // drawPrintLayout is private and is reached by reflection.
        IdCardPrintDocumentAdapter::class.java.getDeclaredMethod("drawPrintLayout", Canvas::class.java)
            .apply { isAccessible = true }.invoke(adapter, Canvas(page))
        assertEquals(0xFF1A237E.toInt(), page.getPixel(60, 125))           // front card's header band
        assertEquals(0xFFE0E0E0.toInt(), page.getPixel(68, 168))           // photo placeholder, no photo file
        val qr = (0 until 50).flatMap { x -> (0 until 50).map { y -> page.getPixel(322 + x, 144 + y) } }
        // The sampled square holds 50 × 50 = 2500 pixels. Needing more than 200 dark and more than
        // 200 light pixels shows a mixed pattern there rather than a solid fill.
        assertTrue(qr.count { Color.red(it) < 64 } > 200 && qr.count { Color.red(it) > 192 } > 200)  // the back's QR square
    }

    /**
     * Each invalid field is fixed one at a time so that every validation message is reached in
     * turn.
     */
    @Test fun registerUserValidatesTheFormThenListsTheUser() = launchApp(server).use {
        openAdminTab("Users")
        compose.type("Username", "kim")
        compose.type("Password", "pw1234")
        compose.type("Full Name", "Kim Ade")
        compose.type("Phone", "+234 801 555")
        compose.type("Email", "kim@school")
        compose.tap("Register User")
        // "kim@school" has no dot after the @ part and is rejected. The phone "+234 801 555", with
        // its plus and spaces, is accepted.
        compose.waitForText("Invalid email address format")
        compose.type("Email", "kim@school.ng")
        compose.type("Phone", "080-CALL-ME")
        compose.tap("Register User")
        compose.waitForText("Invalid phone number format")
        compose.type("Phone", "+234 801 555")
        compose.type("Password", "pw")
        compose.tap("Register User")
        compose.waitForText("Password must be at least 6 characters")
        compose.type("Password", "pw1234")
        compose.tap("Principal")
        compose.tap("Register User")
        compose.waitForText("New user (Principal) registered successfully!")
        compose.waitForText("kim (Principal)")
        // The stored password differs from what was typed, so it is not kept as plain text.
        assertNotEquals("pw1234", runBlocking { AppDatabase.getDatabase(Host.context).userDao().getUserByUsername("kim") }!!.password)
        compose.type("Username", "kim")
        compose.type("Password", "pw1234")
        compose.type("Full Name", "Kim Again")
        compose.type("Phone", "+234 801 555")
        compose.type("Email", "kim@school.ng")
        compose.tap("Register User")
        // A second registration with the same username is refused, even though the other fields
        // are valid.
        compose.waitForText("Username already exists")
    }

    @Test fun studentSyncReplacesTheListAndReportsAWrongAccessCode() = launchApp(server).use {
        server.addStudent("Chidi Eze")
        openAdminTab("Students")
        compose.waitForText("Chidi Eze")
        compose.tap("Sync Students")
        compose.waitForText("Successfully synchronized 1 students from the server registry!")
        compose.onNodeWithText("=== STUDENT SYNCHRONIZATION REPORT ===", substring = true).assertExists()
        compose.onNodeWithText("Last sync:", substring = true).assertExists()
        // Writing the access code straight into the preferences makes the next sync send it, and
        // the stub rejects it.
        PreferenceManager(Host.context).accessCode = "WRONG"
        compose.tap("Sync Students")
        compose.waitForText("Invalid access code")
        // The failed sync leaves the previously synced list in place.
        assertEquals(listOf("Chidi Eze"), runBlocking { students.getAllStudents() }.map { it.studentName })
    }
}
