/*
 * Tests the teacher's home screen against a StubServer: scanning, GPS status, pending rows and
 * background sync. The setup makes US English available to Robolectric's speech engine and
 * registers the teacher tom. Students are added on the server first. teacherLogsIn then waits
 * until the local student table holds the server's count, which shows the login's student sync has
 * finished. The rows getter reads today's attendance on each call, using the same Lagos date the
 * app stamps, and pendingRow builds PENDING rows that bypass scanning so the sync paths can be
 * tested directly.
 */
package com.example

import android.net.ConnectivityManager
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.data.AppDatabase
import com.example.data.AttendanceEntity
import com.example.repository.AttendanceRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** Jobs 9, 10 and 15 on the teacher's home: scans, GPS, pending and background sync. */
@RunWith(RobolectricTestRunner::class)
class TeacherTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = StubServer()
    private val db get() = AppDatabase.getDatabase(Host.context)
    /**
     * runBlocking is used because the DAO query suspends, and each read sees the current table.
     */
    private val rows get() = runBlocking { db.attendanceDao().getAttendanceOnDate(lagosToday()) }

    @Before fun setUp() {
        Host.start()
        // The shadow engine reports a language as available only after it has been added.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        server.addUser("tom", "teach123", "teacher")
    }

    @After fun tearDown() = server.close()

    /**
     * The new student's reference is pulled from the server's reply; the !! throws if the reply
     * has none.
     */
    private fun addStudent(name: String) = Regex("\"student_ref\":\\s*\"([^\"]+)\"").find(server.addStudent(name))!!.groupValues[1]

    private fun teacherLogsIn(studentsOnServer: Int) {
        compose.logIn("tom", "teach123")
        compose.waitForText("Teacher Dashboard")
        // Scans look up students locally, so the test waits for the synced count before scanning.
        compose.waitFor { runBlocking { db.studentDao().getStudentCount() } == studentsOnServer }
    }

    private fun scan(code: String) {
        compose.waitForText("Submit Scan")
        compose.type("Student Code", code)
        compose.tap("Submit Scan")
    }

    /**
     * Only scanId and studentRef vary between rows; the date is today's, so the rows getter finds
     * them.
     */
    private fun pendingRow(ref: String, scanId: String) = AttendanceEntity(scanId = scanId, studentId = "1", studentRef = ref,
        studentName = ref, teacherId = "2", teacherName = "tom", teacherUsername = "tom", latitude = 6.5, longitude = 3.4,
        accuracy = 5.0, scanDate = lagosToday(), scanTime = "07:55:00", syncStatus = "PENDING", deviceId = "dev")

    @Test fun scanNeedsACodeAndAFixThenStoresAPendingArrivalAndRefusesARepeat() = launchApp(server).use {
        val ada = addStudent("Ada Obi")
        teacherLogsIn(1)
        // the device's speech engine reports ready, as it does some time after the app starts it
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Until onInit reports success, spoken phrases would not reach spokenTextList.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // A blank code is refused before the location check.
        scan("  ")
        compose.waitForText("Invalid QR Code")
        scan(ada)
        compose.waitForText("Location is required before attendance can be recorded")
        Host.setLocation(6.5244, 3.3792, 4.36f)
        scan(ada)
        compose.waitForText("Welcome! QR Code Scanned successfully.")
        compose.waitForText("Ada Obi")
        val row = rows.single()
        assertEquals(listOf<Any>(ada, "Ada Obi", "arrival", 6.5244, "tom"), listOf(row.studentRef, row.studentName, row.scanMode, row.latitude, row.teacherUsername))
        scan(ada)
        compose.waitForText("Attendance already recorded")
        assertEquals(1, rows.size)
        // One short phrase is spoken for each outcome, separate from the longer text shown on
        // screen.
        assertEquals(listOf("Invalid QR Code", "Location is required before attendance can be recorded", "Welcome", "Already Recorded"), tts.spokenTextList)
    }

    /**
     * Bola departs without having arrived, and Ada departs right after arriving.
     */
    @Test fun departureWithoutArrivalOrBeforeTheMinimumDurationIsForced() = launchApp(server).use {
        val ada = addStudent("Ada Obi")
        val bola = addStudent("Bola Ade")
        Host.setLocation(6.5244, 3.3792, 4.36f)
        teacherLogsIn(2)
        scan(ada)
        compose.waitForText("Welcome! QR Code Scanned successfully.")
        compose.tap("Switch to Departure")
        compose.waitForText("Mode: DEPARTURE")
        scan(bola)
        compose.waitFor { rows.size == 2 }
        scan(ada)
        compose.waitFor { rows.size == 3 }
        val departures = rows.filter { it.scanMode == "departure" }.associate { it.studentRef to it.forceDeparture }
        // Both departures are marked forced with 1, while the arrival keeps 0.
        assertEquals(mapOf(bola to 1, ada to 1), departures)
        assertEquals(0, rows.single { it.scanMode == "arrival" }.forceDeparture)
    }

    @Test fun gpsStatusShowsTheHostsLocation() = launchApp(server).use {
        teacherLogsIn(0)
        compose.waitForText("GPS: GPS Unavailable")
        Host.setLocation(6.5244, 3.3792, 4.36f)
        compose.tap("Refresh GPS")
        // An accuracy of 4.36 is shown with one decimal, as 4.4m.
        compose.waitForText("GPS: Accuracy: 4.4m")
        compose.waitForText("Position: 6.5244, 3.3792")
    }

    @Test fun manualSyncCompletesAcceptedRowsAndFailsRejectedOnesWithALog() = launchApp(server).use {
        val ada = addStudent("Ada Obi")
        teacherLogsIn(1)
        runBlocking {
            db.attendanceDao().insertAttendance(pendingRow(ada, "scan-1"))
            // The second row's reference is unknown to the server.
            db.attendanceDao().insertAttendance(pendingRow("STU-UNKNOWN", "scan-2"))
        }
        compose.waitForText("Pending sync: 2")
        compose.tap("Sync Now")
        compose.waitForText("Sync completed!", substring = true)
        compose.waitForText("Pending sync: 0")
        assertEquals(mapOf(ada to "Completed", "STU-UNKNOWN" to "Failed"), rows.associate { it.studentRef to it.syncStatus })
        compose.waitFor { runBlocking { db.syncLogDao().getAllSyncLogsFlow().first() }.any { it.syncStatus == "Failed" } }
        val log = runBlocking { db.syncLogDao().getAllSyncLogsFlow().first() }.first { it.syncStatus == "Failed" }
        // The failed row leaves a sync log whose response quotes the server's refusal.
        assertTrue(log.response, log.response.contains("Unknown student STU-UNKNOWN"))
    }

    @Test fun aScanWhileTheImmediateSyncRetriesLeavesNoRowSyncing() = launchApp(server).use {
        val ada = addStudent("Ada Obi")
        Host.setLocation(6.5244, 3.3792, 4.36f)
        teacherLogsIn(1)
        // An unknown code is still stored as a row, and its sync keeps retrying while in Syncing.
        scan("GHOST-1")
        compose.waitFor { rows.singleOrNull()?.syncStatus == "Syncing" }
        scan(ada)
        // The second scan is made during that retry, and both rows must leave Syncing and PENDING.
        compose.waitFor { rows.size == 2 && rows.none { it.syncStatus == "Syncing" || it.syncStatus == "PENDING" } }
        assertEquals(mapOf("GHOST-1" to "Failed", ada to "Completed"), rows.associate { it.studentRef to it.syncStatus })
    }

    @Test fun backgroundSyncRunsThroughWorkManagerAndTheNetworkCallback() = launchApp(server).use {
        val ada = addStudent("Ada Obi")
        teacherLogsIn(1)
        val work = WorkManager.getInstance(Host.context)
        // Logging in enqueues exactly one work item under the name AttendanceOfflineSync.
        assertEquals(1, work.getWorkInfosForUniqueWork("AttendanceOfflineSync").get().size)

        // the one-off work that a scan requests, run by the real WorkManager
        val first = runBlocking { db.attendanceDao().insertAttendance(pendingRow(ada, "scan-1")) }.toInt()
        // A new repository shares the same database, so its immediate sync picks up the inserted
        // row.
        AttendanceRepository(Host.context).triggerImmediateSync()
        compose.waitFor { work.getWorkInfosForUniqueWork("AttendanceImmediateSync").get().single().state == WorkInfo.State.SUCCEEDED }
        assertEquals("Completed", rows.single { it.id == first }.syncStatus)

        // the network coming back
        val second = runBlocking { db.attendanceDao().insertAttendance(pendingRow(ada, "scan-2")) }.toInt()
        val connectivity = Host.context.getSystemService(ConnectivityManager::class.java)!!
        // Each registered callback is told the active network is available, as when the connection
        // returns.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        compose.waitFor { rows.single { it.id == second }.syncStatus == "Completed" }

        // the app closed, its view model's callback is gone with it
        it.close()
        assertTrue(shadowOf(connectivity).networkCallbacks.none { it.javaClass.name.startsWith("com.example") })
    }
}
