/*
 * Checks that the Retrofit API, pointed at a MockWebServer, sends the expected requests and maps
 * the server's loosely typed JSON into typed fields. The two responses are served in the order
 * they were enqueued, so login must run before the report.
 */
package com.example

import com.example.data.PreferenceManager
import com.example.network.DynamicApiManager
import com.example.network.LoginRequest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @Before fun setUp() = Host.start()

    @Test fun loginAndReportRepliesParseFromTheServersLooseShapes() = runBlocking {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"status":true,"message":"ok","data":{"token":"tok","user":{"user_id":"7","username":"amy","role":" ADMIN ","status":1}}}"""))
            // The nested data values win over the top-level total of 30. This gives 28 students,
            // 21 present, 28 − 21 = 7 absent and 21 / 28 = 75.0%.
            server.enqueue(MockResponse().setBody("""{"status":"success","total_students":30,"data":{"total_students":"28","present_students":21}}"""))
            server.start()
            // The base URL must be stored before getApi builds the client.
            PreferenceManager(Host.context).customBaseUrl = server.url("/api/").toString()
            val api = DynamicApiManager(Host.context).getApi()!!

            val login = api.login(LoginRequest("amy", "pw"))
            assertTrue(login.status.isSuccess)
            assertEquals("tok", login.finalToken)
            val user = login.finalUser!!
            assertEquals(listOf<Any?>(7, "amy", "Admin", "Active"), listOf(user.id, user.username, user.role, user.status))
            val sent = server.takeRequest()
            assertEquals("/api/login.php", sent.path)
            // Login posts to login.php under the base path, with a JSON body of exactly the two
            // fields.
            assertEquals("""{"username":"amy","password":"pw"}""", sent.body.readUtf8())

            val report = api.getReport("Bearer tok")
            assertEquals("Bearer tok", server.takeRequest().getHeader("Authorization"))
            assertEquals(listOf<Any>(28, 21, 7, 75.0), listOf(report.totalStudents, report.presentStudents, report.absentStudents, report.attendancePercentage))
        }
    }
}
