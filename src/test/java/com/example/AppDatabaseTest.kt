/*
 * Exercises the Room DAOs directly against the database singleton that Host.start clears for each
 * test. One test covers unique-key storage and lookups for users and students. The other covers
 * which attendance rows count as pending for sync, and the order in which sync logs are read.
 */
package com.example

import com.example.data.AppDatabase
import com.example.data.AttendanceEntity
import com.example.data.StudentEntity
import com.example.data.SyncLogEntity
import com.example.data.UserEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    @Before fun setUp() {
        Host.start()
        db = AppDatabase.getDatabase(Host.context)
    }

    /**
     * Builds an attendance row where only the reference and sync status vary, so each case differs
     * in just those.
     */
    private fun scan(ref: String, status: String) = AttendanceEntity(
        studentId = "1", studentRef = ref, studentName = "Ann", teacherId = "2", teacherName = "Tom",
        teacherUsername = "tom", latitude = 6.5, longitude = 3.4, accuracy = 5.0, scanDate = "2026-12-16",
        scanTime = "08:10:00", syncStatus = status, deviceId = "dev"
    )

    @Test fun usersAndStudentsAreStoredAndFoundByTheirUniqueKeys() = runBlocking {
        val users = db.userDao()
        users.insertUser(UserEntity(username = "tom", password = "a", role = "Teacher", email = "t@x.org"))
        // the unique username index with REPLACE keeps one row per username
        users.insertUser(UserEntity(username = "tom", password = "b", role = "Teacher"))
        assertEquals("b", users.getUserByUsername("tom")!!.password)
        assertEquals(1, users.getUserCount())
        assertEquals(listOf("tom"), users.getAllUsersFlow().first().map { it.username })
        assertNull(users.getUserByUsername("nobody"))

        val students = db.studentDao()
        students.insertStudent(StudentEntity(studentRef = "S2", studentName = "Zed", className = "G1", department = "Sci", qrCode = "S2"))
        val id = students.insertStudent(StudentEntity(studentRef = "S1", studentName = "Ann", className = "G1", department = "Arts", qrCode = "S1")).toInt()
        // Zed was inserted first, yet the list comes back as Ann, Zed, ordered by name.
        assertEquals(listOf("Ann", "Zed"), students.getAllStudents().map { it.studentName })
        students.updateStudent(students.getStudentByRef("S1")!!.copy(department = "Science"))
        assertEquals("Science", students.getStudentByRef("S1")!!.department)
        // Deleting by the id returned from insert removes Ann, leaving one student.
        students.deleteStudentById(id)
        assertEquals(1, students.getStudentCount())
    }

    @Test fun onlyPendingRowsAreQueuedForSyncAndLogsReadNewestFirst() = runBlocking {
        val attendance = db.attendanceDao()
        val first = attendance.insertAttendance(scan("S1", "PENDING")).toInt()
        val second = attendance.insertAttendance(scan("S2", "Pending")).toInt()
        attendance.insertAttendance(scan("S3", "Completed"))
        attendance.insertAttendance(scan("S4", "Failed"))
        // "PENDING" and "Pending" both count as pending, so the match ignores case. Completed and
        // Failed rows are excluded.
        assertEquals(listOf(first, second), attendance.getPendingAttendance().map { it.id })
        assertEquals(2, attendance.getPendingCountFlow().first())

        attendance.markAsSynced(first)
        attendance.updateSyncStatus(second, "Syncing")
        // markAsSynced and a status of "Syncing" both take a row out of the pending list.
        assertEquals(emptyList<Int>(), attendance.getPendingAttendance().map { it.id })
        // markAsSynced stores the status "Completed".
        assertEquals("Completed", attendance.getAllAttendanceFlow().first().single { it.id == first }.syncStatus)

        val logs = db.syncLogDao()
        logs.insertSyncLog(SyncLogEntity(attendanceId = first, syncStatus = "Failed", response = "boom", syncedAt = "t1"))
        logs.insertSyncLog(SyncLogEntity(attendanceId = first, syncStatus = "Completed", response = "ok", syncedAt = "t2"))
        // The later insert comes back first.
        assertEquals(listOf("Completed", "Failed"), logs.getAllSyncLogsFlow().first().map { it.syncStatus })
    }
}
