/*
 * Checks AttendanceRepository's parsing, login and error handling against a MockWebServer whose
 * queued replies are consumed one per request, in the order they were enqueued. The setup writes
 * the server's /api URL, an access code, a token and a role into the stored preferences before the
 * repository is built. It then waits for the demo rows that a new repository seeds on its own
 * thread, so that the row counts the tests check start from a settled table. Each test enqueues
 * its replies first and then calls the repository.
 */
package com.example

import com.example.data.PreferenceManager
import com.example.repository.AttendanceRepository
import com.example.repository.login
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The repository's rules that several jobs rest on: reading the student list, logging in, and turning server errors into messages. */
@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest {
    private val server = MockWebServer()
    private lateinit var repository: AttendanceRepository

    @Before fun setUp() {
        Host.start()
        PreferenceManager(Host.context).apply {
            customBaseUrl = server.url("/api").toString()
            accessCode = "X"
            jwtToken = "t"
            userRole = "Admin"
        }
        repository = AttendanceRepository(Host.context)
        // a new repository seeds five demo students into the empty table on a thread of its own
        val deadline = System.currentTimeMillis() + 10_000
        // The count is polled every 20 ms and the loop gives up after ten seconds. If the seeding
        // finished only after a test had started, it would add rows after the sync had already
        // replaced the table.
        while (runBlocking { repository.studentDao.getStudentCount() } < 5 && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test fun studentSyncReadsANestedListSkipsIncompleteRecordsAndKeepsTheTableOnARefusal() = runBlocking {
        // The three records vary on purpose: the first gives its name as fullname and a numeric
        // status, the second has an empty class, and the third uses className and carries qr_code
        // and parent_phone.
        server.enqueue(MockResponse().setBody("""{"status":"success","data":{"students":[
            {"id":1,"student_ref":"A1","fullname":"Ann","class":"G1","department":"Sci","status":0},
            {"id":2,"student_ref":"A2","student_name":"Ben","class":"","department":"Sci"},
            {"id":3,"student_ref":"A3","student_name":"Cy","className":"G2","department":"Arts","qr_code":"Q3","parent_phone":"0801"}]}}"""))
        // Only two of the three records are stored, because the one with an empty class is
        // skipped.
        assertEquals(2, repository.syncStudentsFromServer().getOrThrow())
        val request = server.takeRequest()
        // The access code is sent twice in the query, under two names, and once more in the
        // X-Access-Code header.
        assertEquals("/api/student.php?access_code=X&accesscode=X", request.path)
        assertEquals(listOf("Bearer t", "X"), listOf(request.getHeader("Authorization"), request.getHeader("X-Access-Code")))
        val students = repository.studentDao.getAllStudents().associateBy { it.studentRef }
        // A status of 0 is stored as "Suspended", and a record without qr_code takes its
        // student_ref ("A1") as its QR code.
        assertEquals(listOf("Ann", "Suspended", "A1"), students.getValue("A1").let { listOf(it.studentName, it.status, it.qrCode) })
        // The parent_phone value lands in emergencyContact, and a record with no status is stored
        // as "Active".
        assertEquals(listOf("G2", "Q3", "0801", "Active"), students.getValue("A3").let { listOf(it.className, it.qrCode, it.emergencyContact, it.status) })
        // The skipped record is the second one and is reported as #1, so the numbering starts at
        // zero.
        assertTrue(repository.lastSyncDebugReport!!.contains("[SKIPPED RECORD #1]"))
        // the report, with the access code and the students' details, stays out of the system log
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("Access Code") || it.msg.contains("0801") })

        // a list in which no record can be stored, a JSON null class among them, keeps the old rows
        server.enqueue(MockResponse().setBody("""{"students":[{"student_ref":"B1","student_name":"Bo","class":null,"department":"Sci"}]}"""))
        // A bare top-level students array is read as well. When no record can be inserted, the
        // sync fails instead of emptying the table.
        assertTrue(repository.syncStudentsFromServer().exceptionOrNull()!!.message!!.startsWith("Database insertion failed"))
        // Only A1 and A3 remain, so the earlier successful sync replaced the five seeded rows.
        assertEquals(setOf("A1", "A3"), repository.studentDao.getAllStudents().map { it.studentRef }.toSet())

        server.enqueue(MockResponse().setResponseCode(403).setBody("""{"status":"error","message":"Invalid access code"}"""))
        // On a 403 reply, the message field of the JSON body becomes the error text.
        assertEquals("Invalid access code", repository.syncStudentsFromServer().exceptionOrNull()!!.message)
        assertEquals(2, repository.studentDao.getStudentCount())
    }

    @Test fun aLoginRefusedInTheReplysBodyStartsNoSessionAndAnAcceptedOneStoresNoPassword() = runBlocking {
        // The token is cleared first, so a null token afterwards proves that the refused login
        // stored none.
        PreferenceManager(Host.context).jwtToken = null
        // The HTTP status is 200 and the status field reads success, but success false still
        // counts as a refusal.
        server.enqueue(MockResponse().setBody("""{"status":"success","success":false,"message":"Invalid username or password"}"""))
        assertEquals("Invalid username or password", repository.login("amy", "pw1234").exceptionOrNull()?.message)
        assertEquals(null, PreferenceManager(Host.context).jwtToken)
        server.enqueue(MockResponse().setBody("""{"status":"success","token":"tok","user":{"id":7,"username":"amy","role":"teacher"}}"""))
        repository.login("amy", "pw1234").getOrThrow()
        assertFalse(repository.userDao.getUserByUsername("amy")!!.password.contains("pw1234"))
    }

    @Test fun serverErrorsReachTheUserAsReadableMessages() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"status":"error","error":"Weak password"}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("<html>maintenance</html>"))
        // The three calls consume the queued replies in order: a 400 with an error field, a 401
        // with no body, and an HTML page.
        val messages = List(3) { repository.changePassword("old", "newpass", "newpass").exceptionOrNull()!!.message }
        // Once the server is shut down, the fourth call cannot connect at all.
        server.shutdown()
        assertEquals(listOf("Weak password", "Please login again", "Unexpected server response", "Unable to connect to server"),
            messages + repository.changePassword("old", "newpass", "newpass").exceptionOrNull()!!.message)
    }
}
