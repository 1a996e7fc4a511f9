/*
 * Runs the Python attendance script as a child process and exposes its base URL. Port 0 lets the
 * system pick a free port. The constructor blocks until the script prints its first line, which is
 * expected to hold "ready on " followed by the URL. The helper methods log in as the admin for
 * each call and post JSON with the token they get back. close destroys the process.
 */
package com.example

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Runs stubs/attendance_server.py on a free port of 127.0.0.1 for one test. */
class StubServer(val accessCode: String = "CODE", private val admin: String = "admin", private val adminPassword: String = "secret") : AutoCloseable {
    private val process = ProcessBuilder("python3", File("stubs/attendance_server.py").absolutePath,
        "--port", "0", "--access-code", accessCode, "--admin", "$admin:$adminPassword").redirectErrorStream(true).start()
    /**
     * readLine waits for the script's first line. If the output ends before any line, construction
     * fails with an error, and a trailing slash is trimmed from the URL.
     */
    val url: String = process.inputStream.bufferedReader().readLine()
        ?.substringAfter("ready on ")?.trimEnd('/') ?: error("attendance server did not start")

    /** Makes an account as an admin would, through login.php and register.php. */
    fun addUser(username: String, password: String, role: String) =
        asAdmin("register.php", """{"fullname":"$username","username":"$username","email":"","phone":"","password":"$password","role":"$role"}""")

    /** Registers a student as another device of the school would; returns the reply. */
    fun addStudent(name: String) =
        asAdmin("student.php", """{"fullname":"$name","class":"G1","department":"Sci","parent_name":"P","parent_phone":"0801"}""")

    private fun asAdmin(path: String, body: String): String {
        val login = post("login.php", """{"username":"$admin","password":"$adminPassword"}""")
        // The token must consist of word characters only; if the login reply holds none, the !!
        // throws.
        return post(path, body, Regex("\"token\":\\s*\"(\\w+)\"").find(login)!!.groupValues[1])
    }

    private fun post(path: String, body: String, token: String? = null): String {
        val connection = URL("$url/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        // HttpURLConnection throws when it reads the body of an error status, so a refused request
        // fails the calling test.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    override fun close() {
        process.destroy()
    }
}
