/*
 * Fetches the student list from the server's student.php endpoint, parses its JSON, and replaces
 * the local student table with the valid records. A single suspend method does validation, URL and
 * header building, the blocking HTTP call, JSON location, record mapping, then a clear-and-insert
 * into the DAO. Every step appends to one StringBuilder report, and that report is stored on the
 * repository as lastSyncDebugReport on every exit path. Failures thrown inside the request are
 * caught once at the end, where they are turned into a short user-facing message.
 */
package com.example.repository

import androidx.room.withTransaction
import com.example.data.StudentEntity
import com.example.network.StudentResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own; preferences, network status, the DAO and the report slot are all read
 * from or written to the passed repository.
 */
internal class StudentSyncBlock(private val repository: AttendanceRepository) {

    /**
     * Returns the number of rows actually inserted on success. It returns a failure with a short
     * message on configuration, login, network, HTTP, parsing or database-clear errors.
     */
    suspend fun sync(): Result<Int> {
        val report = StringBuilder()
        report.appendLine("=== STUDENT SYNCHRONIZATION REPORT ===")
        report.appendLine("Started at: ${java.util.Date()}")

        val baseUrl = repository.prefManager.baseUrl
        val token = repository.prefManager.jwtToken
        // A null access code becomes "", so the later isNotEmpty checks leave out both the query
        // parameters and the extra headers.
        val accessCode = repository.prefManager.accessCode ?: ""

        report.appendLine("Request Details:")
        report.appendLine("  Base URL: $baseUrl")
        // Only the token's length is written, so the report shows whether a token exists without
        // including it.
        report.appendLine("  JWT Token Length: ${token?.length ?: 0}")
        report.appendLine("  Access Code: $accessCode")

        // 1. Validation Checks (API configuration/auth)
        if (baseUrl.isNullOrEmpty()) {
            val err = "API configuration missing: Base URL is not set."
            report.appendLine("Error: $err")
            repository.lastSyncDebugReport = report.toString()
            return Result.failure(Exception(err))
        }
        if (token.isNullOrEmpty()) {
            // The report keeps this detailed text, but the caller receives only "Please login
            // again".
            val err = "Not logged in: Missing Authorization Token."
            report.appendLine("Error: $err")
            repository.lastSyncDebugReport = report.toString()
            return Result.failure(Exception("Please login again"))
        }

        // 2. URL construction
        val normalizedBase = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        var urlString = "${normalizedBase}student.php"
        if (accessCode.isNotEmpty()) {
            val separator = if (urlString.contains("?")) "&" else "?"
            // With code X the URL becomes ".../student.php?access_code=X&accesscode=X". The "&"
            // branch is taken only if the base already held a "?".
            urlString = "${urlString}${separator}access_code=${accessCode}&accesscode=${accessCode}"
        }
        report.appendLine("  Request URL: $urlString")
        report.appendLine("  Request Method: GET")

        // 3. Network availability check
        if (!repository.isNetworkAvailable()) {
            // This check runs before any client is built, so an offline device never attempts the
            // request. The report gets a full zeroed summary, because the normal summary section
            // further down is never reached.
            val err = "No internet connection"
            report.appendLine("Error: $err")
            report.appendLine("\n=== DEBUG SUMMARY ===")
            report.appendLine("Total records received from API: 0")
            report.appendLine("Total records inserted locally: 0")
            report.appendLine("Total records skipped: 0")
            report.appendLine("Any exceptions thrown: java.io.IOException: Network is unreachable")
            repository.lastSyncDebugReport = report.toString()
            return Result.failure(Exception(err))
        }

        // A new client with 10-second connect, read and write limits is created on each call. A
        // stalled server surfaces as SocketTimeoutException, which the final message mapping
        // reports as "Connection timeout".
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        val requestBuilder = Request.Builder()
            .url(urlString)
            .get()
            .addHeader("Authorization", "Bearer $token")

        // The same code is sent under four header names, and the report lists them all. The bearer
        // token is written as a masked placeholder.
        if (accessCode.isNotEmpty()) {
            requestBuilder.addHeader("X-Access-Code", accessCode)
            requestBuilder.addHeader("Access-Code", accessCode)
            requestBuilder.addHeader("access-code", accessCode)
            requestBuilder.addHeader("accesscode", accessCode)
            report.appendLine("  Headers added:")
            report.appendLine("    Authorization: Bearer <masked_token>")
            report.appendLine("    X-Access-Code: $accessCode")
            report.appendLine("    Access-Code: $accessCode")
            report.appendLine("    access-code: $accessCode")
            report.appendLine("    accesscode: $accessCode")
        } else {
            report.appendLine("  Headers added:")
            report.appendLine("    Authorization: Bearer <masked_token>")
        }

        val request = requestBuilder.build()

        // These counters start at zero so the summary has values even when the request fails
        // before parsing.
        var totalReceived = 0
        var totalInserted = 0
        var totalSkipped = 0
        // Any exception that escapes the request block ends up here, and both the summary and the
        // returned message are derived from it.
        var syncException: Exception? = null

        try {
            // execute() blocks the calling thread. The use block closes the response even when one
            // of the throws below leaves it early.
            client.newCall(request).execute().use { response ->
                report.appendLine("API response code: ${response.code}")

                // 4. HTTP Error Checks
                when (response.code) {
                    // These codes are checked before isSuccessful so they get fixed messages that
                    // the final when recognises by substring.
                    401 -> throw Exception("Unauthorized (401)")
                    403 -> throw Exception("Invalid access code")
                    500 -> throw Exception("Server returned HTTP 500")
                }

                if (!response.isSuccessful) {
                    throw Exception("Server returned HTTP ${response.code}")
                }

                // string() reads the whole body into memory. The raw text is logged in full before
                // any parsing.
                val responseBody = response.body ?: throw Exception("JSON parsing failed: Empty response body")
                val bodyString = responseBody.string()
                report.appendLine("API response body (raw string):\n$bodyString\n")

                // Trimming lets leading whitespace pass the first-character test that picks
                // between object and array parsing.
                val trimmedBody = bodyString.trim()
                var jsonArray: JSONArray? = null

                // JSON Parsing checks (Handle direct "students", object wraps, fuzzy container searching)
                if (trimmedBody.startsWith("{")) {
                    // Malformed JSON makes this constructor throw a JSONException. Its message
                    // lacks "JSON parsing failed", so it reaches the caller unchanged through the
                    // final else branch.
                    val jsonRoot = JSONObject(trimmedBody)
                    // optJSONArray gives null when "students" is present but not an array. In that
                    // case the deep scan below still runs.
                    if (jsonRoot.has("students") && !jsonRoot.isNull("students")) {
                        jsonArray = jsonRoot.optJSONArray("students")
                        report.appendLine("JSON parsing result: SUCCESS (Found 'students' array at root)")
                    } else if (jsonRoot.has("data") && !jsonRoot.isNull("data")) {
                        // A "data" value is used either as an object containing "students" or, as
                        // in {"data":[...]}, directly as the student array.
                        val dataObj = jsonRoot.get("data")
                        if (dataObj is JSONObject) {
                            if (dataObj.has("students") && !dataObj.isNull("students")) {
                                jsonArray = dataObj.optJSONArray("students")
                                report.appendLine("JSON parsing result: SUCCESS (Found 'students' array nested inside 'data' object)")
                            }
                        } else if (dataObj is JSONArray) {
                            jsonArray = dataObj
                            report.appendLine("JSON parsing result: SUCCESS (Using 'data' array as students directly)")
                        }
                    }

                    // Scan root keys for nested 'students' block if not yet found (deep scanning)
                    if (jsonArray == null) {
                        // Keys are tried in the order the object returns them. The loop stops at
                        // the first child object with a non-null "students" entry.
                        val keys = jsonRoot.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val child = jsonRoot.optJSONObject(key)
                            if (child != null && child.has("students") && !child.isNull("students")) {
                                jsonArray = child.optJSONArray("students")
                                report.appendLine("JSON parsing result: SUCCESS (Found 'students' array deep inside key '$key')")
                                break
                            }
                        }
                    }

                    if (jsonArray == null) {
                        report.appendLine("JSON parsing result: FAILURE (Could not locate 'students' list in the JSON structure)")
                        report.appendLine("Available root-level keys: ${jsonRoot.names()?.toString() ?: "none"}")
                        // When the server sent a "message" field, it is added to the exception
                        // text so the user sees the server's own explanation.
                        val serverMessage = jsonRoot.optString("message", "")
                        if (serverMessage.isNotEmpty()) {
                            report.appendLine("Server feedback: $serverMessage")
                            throw Exception("JSON parsing failed: 'students' array is missing. Server says: $serverMessage")
                        }
                        throw Exception("JSON parsing failed: 'students' array is missing in the response")
                    }
                } else if (trimmedBody.startsWith("[")) {
                    // A bare top-level array is taken as the student list with no wrapper.
                    jsonArray = JSONArray(trimmedBody)
                    report.appendLine("JSON parsing result: SUCCESS (Valid JSON Array at root level)")
                } else {
                    report.appendLine("JSON parsing result: FAILURE (Not a valid JSON object or array)")
                    throw Exception("JSON parsing failed: Invalid JSON structure (response does not start with { or [)")
                }

                // Every branch above either assigns or throws. This check lets the compiler treat
                // jsonArray as non-null below.
                if (jsonArray == null) {
                    throw Exception("JSON parsing failed: 'students' array is missing in the response")
                }

                // totalReceived counts every array element, including ones later skipped.
                totalReceived = jsonArray.length()
                report.appendLine("Number of student records returned: $totalReceived")

                val studentList = mutableListOf<StudentResponse>()
                for (i in 0 until totalReceived) {
                    try {
                        // A non-object element makes getJSONObject throw, and the catch at the
                        // bottom of the loop counts it as a mapping skip.
                        val item = jsonArray.getJSONObject(i)
                        // A missing id becomes 0, and this value is kept only on the response
                        // object. The entity built later always uses id 0.
                        val id = item.optInt("id", 0)
                        // A JSON null reads as "" (optString alone would give the text "null").
                        val ref = if (item.isNull("student_ref")) "" else item.optString("student_ref", "")

                        // The "class" key wins whenever it exists, while the name below also
                        // requires a non-null "student_name" before ignoring "fullname".
                        val className = if (item.has("class")) {
                            if (item.isNull("class")) "" else item.optString("class", "")
                        } else {
                            if (item.isNull("className")) "" else item.optString("className", "")
                        }

                        val dept = if (item.isNull("department")) "" else item.optString("department", "")
                        val sName = if (item.has("student_name") && !item.isNull("student_name")) {
                            item.optString("student_name", "")
                        } else {
                            item.optString("fullname", "")
                        }

                        // Required validation criteria check
                        if (ref.isBlank() || className.isBlank() || dept.isBlank() || sName.isBlank()) {
                            // A record needs a non-blank ref, class, department and name. For
                            // example,
                            // {"student_ref":"A1","class":"","department":"Sci","student_name":"Ann"}
                            // is skipped here and never reaches the database.
                            totalSkipped++
                            report.appendLine("  [SKIPPED RECORD #$i] Missing required field(s). Got: student_ref='$ref', class='$className', department='$dept', name='$sName'")
                            continue
                        }

                        // Handle safe parsing for status (compatible with "status": 1 or "active" string)
                        val statusVal = when (val statusRaw = item.opt("status")) {
                            is Number -> if (statusRaw.toInt() == 1) "Active" else "Suspended"
                            is String -> if (statusRaw == "1" || statusRaw.equals("active", ignoreCase = true)) "Active" else "Suspended"
                            else -> "Active"
                        }

                        // Both name fields get the same resolved name. Each optional field is null
                        // when its key is absent or JSON null, and otherwise holds the string
                        // value.
                        val record = StudentResponse(
                            id = id,
                            studentRef = ref,
                            studentName = sName,
                            fullname = sName,
                            className = className,
                            department = dept,
                            parentName = if (item.has("parent_name") && !item.isNull("parent_name")) item.optString("parent_name", "") else null,
                            parentPhone = if (item.has("parent_phone") && !item.isNull("parent_phone")) item.optString("parent_phone", "") else null,
                            whatsappNumber = if (item.has("whatsapp_number") && !item.isNull("whatsapp_number")) item.optString("whatsapp_number", "") else null,
                            address = if (item.has("address") && !item.isNull("address")) item.optString("address", "") else null,
                            emergencyContactName = if (item.has("emergency_contact_name") && !item.isNull("emergency_contact_name")) item.optString("emergency_contact_name", "") else null,
                            emergencyContactPhone = if (item.has("emergency_contact_phone") && !item.isNull("emergency_contact_phone")) item.optString("emergency_contact_phone", "") else null,
                            photo = if (item.has("photo") && !item.isNull("photo")) item.optString("photo", "") else null,
                            qrCode = if (item.has("qr_code") && !item.isNull("qr_code")) item.optString("qr_code", "") else null,
                            qrPath = if (item.has("qr_path") && !item.isNull("qr_path")) item.optString("qr_path", "") else null,
                            status = statusVal,
                            createdAt = if (item.has("created_at") && !item.isNull("created_at")) item.optString("created_at", "") else null
                        )
                        studentList.add(record)
                    } catch (e: Exception) {
                        // This catch is per record, so one bad element only adds to totalSkipped
                        // and the loop goes on with the next index.
                        totalSkipped++
                        report.appendLine("  [SKIPPED RECORD #$i] Mapping error: ${e.message}")
                    }
                }

                // Replace the local student table with the received records, in one transaction: a
                // throw or a cancellation before its end leaves the old rows in place.
                repository.database.withTransaction {
                    try {
                        report.appendLine("Local database clear operation: CLEARING TABLE")
                        // The table is cleared only after parsing has fully succeeded, so a network or
                        // JSON failure leaves the old rows in place.
                        repository.studentDao.clearAllStudents()
                        report.appendLine("Local database clear operation: CLEARED SUCCESSFULLY")
                    } catch (e: Exception) {
                        report.appendLine("Local database clear operation: FAILED: ${e.message}")
                        // If the clear fails, nothing is inserted. The wrapped message starts with
                        // "Database insertion failed", and the final mapping passes that text through.
                        throw Exception("Database insertion failed: Could not clear table", e)
                    }

                    // Inserts happen one row at a time after the clear. Failed inserts are skipped, so
                    // the table may end up holding only part of the received list.
                    for (student in studentList) {
                        try {
                            // Phone prefers the emergency contact number, then the parent's number,
                            // then "". The other nullable fields become "", and status falls back to
                            // "Active".
                            val entity = StudentEntity(
                                id = 0,
                                studentRef = student.studentRef,
                                studentName = student.actualStudentName,
                                className = student.className,
                                department = student.department,
                                qrCode = student.actualQrCode,
                                emergencyContact = student.emergencyContactPhone ?: student.parentPhone ?: "",
                                photoUrl = student.photo ?: "",
                                createdAt = student.createdAt ?: "",
                                parentName = student.parentName ?: "",
                                parentPhone = student.parentPhone ?: "",
                                whatsappNumber = student.whatsappNumber ?: "",
                                address = student.address ?: "",
                                emergencyContactName = student.emergencyContactName ?: "",
                                emergencyContactPhone = student.emergencyContactPhone ?: "",
                                qrPath = student.qrPath ?: "",
                                status = student.status ?: "Active"
                            )
                            repository.studentDao.insertStudent(entity)
                            totalInserted++
                        } catch (e: Exception) {
                            // Validation skips and insert failures share one counter. With 10
                            // received, 2 missing fields and 1 failed insert, the summary shows 7
                            // inserted and 3 skipped.
                            totalSkipped++
                            report.appendLine("  [INSERT FAILED] studentRef=${student.studentRef}: ${e.message}")
                            android.util.Log.e("Repository", "Failed to insert student record into DB: ${student.studentRef}", e)
                        }
                    }
                    // When records came but none could be stored, the clear is rolled back.
                    if (totalInserted == 0 && totalReceived > 0) {
                        throw Exception("Database insertion failed: none of the $totalReceived records received could be stored")
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are recorded instead of rethrown so the summary below is written in every
            // case, including timeouts and lookup errors thrown by execute().
            syncException = e
            report.appendLine("Exception during synchronization: ${e.message}")
        }

        // 5. Debug summary
        report.appendLine("\n=== DEBUG SUMMARY ===")
        report.appendLine("Total records received from API: $totalReceived")
        report.appendLine("Total records inserted locally: $totalInserted")
        report.appendLine("Total records skipped: $totalSkipped")
        if (syncException != null) {
            // The stack trace is added only on failure, after the exception's class name and
            // message.
            report.appendLine("Any exceptions thrown: ${syncException.javaClass.simpleName}: ${syncException.message}")
            report.appendLine(android.util.Log.getStackTraceString(syncException))
        } else {
            report.appendLine("Any exceptions thrown: None")
        }
        report.appendLine("\nSynchronization completed at: ${java.util.Date()}")

        // Save report and format clean, descriptive UI error message
        repository.lastSyncDebugReport = report.toString()
        // Only the counts go to the system log; the report, with the access code and the raw
        // response body, stays in the app.
        android.util.Log.i("Repository", "Student sync: received $totalReceived, inserted $totalInserted, skipped $totalSkipped")

        if (syncException != null) {
            val msg = syncException.message
            // Exception types are tested first, then message substrings, in this order. For
            // example, the "Unauthorized (401)" thrown for status 401 maps to "Unauthorized
            // (401)", and parsing or database messages are returned word for word.
            val uiErrorMsg = when {
                syncException is SocketTimeoutException -> "Connection timeout"
                syncException is UnknownHostException || syncException is java.net.ConnectException -> "No internet connection"
                msg?.contains("Unauthorized") == true -> "Unauthorized (401)"
                msg?.contains("Invalid access code") == true -> "Invalid access code"
                msg?.contains("Server returned HTTP 500") == true -> "Server returned HTTP 500"
                msg?.contains("JSON parsing failed") == true -> msg
                msg?.contains("Database insertion failed") == true -> msg
                else -> msg ?: "Failed to sync students"
            }
            // The original exception is kept as the cause, so callers can still inspect its type.
            return Result.failure(Exception(uiErrorMsg, syncException))
        }
        // Only rows actually inserted are counted; the value is 0 only when the server sent no
        // records.
        return Result.success(totalInserted)
    }
}
