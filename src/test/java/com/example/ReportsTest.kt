/*
 * Robolectric UI tests of the admin's dashboard, reports, record list and settings against a
 * StubServer. Attendance rows are inserted only after the admin's login sync has finished, and are
 * dated with lagosToday so they count as today's scans. The dashboard test closes the server to
 * force local computation, and the settings test reads the saved values back through the
 * repository.
 */
package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.data.AppDatabase
import com.example.data.AttendanceEntity
import com.example.data.PreferenceManager
import com.example.data.StudentEntity
import com.example.repository.AttendanceRepository
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 11-14: dashboard, reports with filters and CSV, attendance records, app settings. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StubServer()
    /**
     * A getter, so each use sees the database rebuilt by Host.start.
     */
    private val db get() = AppDatabase.getDatabase(Host.context)
    /**
     * Rows are dated with the same "today" the app uses, so the dashboard counts them as today's.
     */
    private val today = lagosToday()

    @Before fun setUp() = Host.start()
    @After fun tearDown() = server.close()

    /**
     * teacherId is the username's length and teacherName the username with a capital first letter.
     * timestamp is 1,000,000 plus minute × 60,000, so minute = 90 puts a departure 90 minutes
     * after the arrival.
     */
    private fun record(ref: String, name: String, teacher: String, time: String, arrival: Boolean = true, status: String = "PENDING", minute: Long = 0) =
        AttendanceEntity(scanId = "$ref-$time", studentId = "1", studentRef = ref, studentName = name, teacherId = teacher.length.toString(),
            teacherName = teacher.replaceFirstChar { it.uppercase() }, teacherUsername = teacher, latitude = 6.5, longitude = 3.4,
            accuracy = 5.0, scanDate = today, scanTime = time, syncStatus = status, deviceId = "dev", isArrival = arrival,
            scanMode = if (arrival) "arrival" else "departure", timestamp = 1_000_000L + minute * 60_000)

    /** Logs the admin in (after which the app clears and syncs its tables), then stores these rows. */
    private fun adminWith(vararg rows: AttendanceEntity) {
        compose.logIn("admin", "secret")
        compose.waitForText("Admin Dashboard")
        // Waiting for the dashboard line makes the inserts below happen after the login sync, so
        // the sync does not erase them.
        compose.waitForText("Dashboard for", substring = true)
        runBlocking { rows.forEach { db.attendanceDao().insertAttendance(it) } }
    }

    @Test fun dashboardIsComputedLocallyWhenTheServerDoesNotAnswer() = launchApp(server).use {
        adminWith(
            record("S1", "Ada", "amy", "07:50:00"),
            record("S2", "Bola", "tom", "08:30:00"),
            record("S2", "Bola", "tom", "10:00:00", arrival = false, minute = 90)
        )
        // Four students, of whom two have arrival scans.
        runBlocking { listOf("S1", "S2", "S3", "S4").forEach { db.studentDao().insertStudent(StudentEntity(studentRef = it, studentName = it, className = "G1", department = "Sci", qrCode = it)) } }
        // With the server closed, Refresh falls back to figures computed on the device.
        server.close()
        compose.tap("Refresh")
        compose.waitForText("Refresh")   // the report and then the dashboard have loaded
        // From the rows above: two arrivals, one departure and 4 − 2 = 2 absent, so the rate is 2
        // / 4 = 50.0%. Only 08:30 is counted late, the duration is 90 minutes, and all three rows
        // are pending. Tom has 2 scans and Amy 1.
        for (line in listOf("Students: 4", "In Today: 2", "Out Today: 1", "Present: 2", "Late Arrivals: 1", "Average Duration: 90 min",
                "Pending Sync: 3", "1. Tom - 2 scans", "2. Amy - 1 scans", "Absent: 2", "Attendance Rate: 50.0%")) {
            compose.waitForText(line)
        }
        // The offline note appears twice, once for the report and once for the dashboard.
        assertEquals(2, compose.onAllNodesWithText("Calculated locally (offline mode)").fetchSemanticsNodes().size)
    }

    @Test fun reportsFilterTheRecordsAndExportThemAsCsv() = launchApp(server).use {
        adminWith(
            record("S1", "Ada \"Ace\" Obi", "amy", "07:50:00", status = "Failed"),
            record("S2", "Bola", "tom", "08:30:00", status = "Completed"),
            record("S3", "Adaeze", "tom", "08:40:00")
        )
        compose.tap("Reports")
        compose.waitForText("Matching Records (3)")
        // "ada" matches both "Ada \"Ace\" Obi" and "Adaeze" regardless of case, giving 2. The
        // Pending chip then keeps only S3.
        compose.type("Student Name", "ada")
        compose.waitForText("Matching Records (2)")
        compose.onAllNodesWithText("Pending")[0].performScrollTo().performClick()   // the chip, not a record's badge
        compose.waitForText("Matching Records (1)")
        compose.tap("All")
        compose.type("Teacher Username", "amy")
        compose.waitForText("Matching Records (1)")
        compose.tap("Export CSV")
        compose.waitForText("Exported 1 records to", substring = true)
        val path = compose.onNodeWithText("Exported 1 records to", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text.substringAfter(" to ")
        val csv = File(path).readLines()
        assertEquals("ID,Student URN,Student Name,Teacher Name,Teacher Username,Scan Date,Scan Time,Sync Status,Latitude,Longitude,Accuracy,Device ID", csv[0])
        assertEquals(2, csv.size)
        // The leading ID column is dropped before comparing. The name is quoted with its inner
        // quotes doubled, and the teacher name is quoted too.
        assertEquals("S1,\"Ada \"\"Ace\"\" Obi\",\"Amy\",amy,$today,07:50:00,Failed,6.5,3.4,5.0,dev", csv[1].substringAfter(","))
    }

    @Test fun adminDeletesARecordFromTheListAndTeachersSeeTheirOwn() = launchApp(server).use {
        adminWith(record("S1", "Ada", "amy", "07:50:00"), record("S2", "Bola", "tom", "08:30:00"))
        compose.tap("Records")
        compose.waitForText("Attendance Records (2)")
        // The first Delete icon belongs to the first listed record.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.waitForText("Attendance Records (1)")
        assertEquals(1, runBlocking { db.attendanceDao().getTotalAttendanceCount() })
        // the newest record (tom's) was first and is gone; a teacher sees only their own
        val repository = AttendanceRepository(Host.context)
        // Asked for the Teacher role, the repository returns only rows with that teacher's
        // username.
        assertEquals(listOf("amy"), runBlocking { repository.getAttendanceForUser("Teacher", "amy").first() }.map { it.teacherUsername })
        assertEquals(0, runBlocking { repository.getAttendanceForUser("Teacher", "tom").first() }.size)
    }

    @Test fun settingsAreSavedToTheServerAndReloaded() = launchApp(server).use {
        adminWith()
        compose.tap("Settings")
        // Waits until the loaded settings show the value "3" before editing.
        compose.waitFor { compose.onAllNodes(androidx.compose.ui.test.hasText("3")).fetchSemanticsNodes().isNotEmpty() }
        compose.type("Minimum Attendance Duration", "abc")
        compose.tap("Save Settings")
        // A non-numeric duration gives no update at all.
        compose.waitForText("No settings updated")
        compose.type("Minimum Attendance Duration", "5")
        // Tapping GPS Required flips it to false, which is what the reload below expects.
        compose.tap("GPS Required")
        compose.tap("Save Settings")
        compose.waitForText("Settings updated")
        // A successful save also stores the new minimum duration in the local preferences.
        compose.waitFor { PreferenceManager(Host.context).minimumAttendanceDuration == 5 }
        // getSettings reads the values back from the server, so the change is confirmed beyond the
        // local copy.
        val reloaded = runBlocking { AttendanceRepository(Host.context).getSettings() }.getOrThrow().data!!
        assertEquals(listOf<Any?>(false, 5), listOf(reloaded.gpsRequired, reloaded.minimumAttendanceDuration))
    }
}
