package com.example.repository

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.example.data.AppDatabase
import com.example.data.AttendanceEntity
import com.example.data.PreferenceManager
import com.example.data.StudentEntity
import com.example.data.UserEntity
import com.example.network.DynamicApiManager
import com.example.network.RegisterUserRequest
import com.example.network.UserResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class AttendanceRepository(private val context: Context) {
    private val database = AppDatabase.getDatabase(context)
    private val userDao = database.userDao()
    private val studentDao = database.studentDao()
    private val attendanceDao = database.attendanceDao()
    private val syncLogDao = database.syncLogDao()
    private val prefManager = PreferenceManager(context)
    private val apiManager = DynamicApiManager(context)
    private val syncMutex = Mutex()

    // Latest sync debug report
    var lastSyncDebugReport: String? = null

    // Flows for UI observers
    val allAttendance: Flow<List<AttendanceEntity>> = attendanceDao.getAllAttendanceFlow()
    val allStudents: Flow<List<StudentEntity>> = studentDao.getAllStudentsFlow()
    val allUsers: Flow<List<UserEntity>> = userDao.getAllUsersFlow()
    val pendingSyncCount: Flow<Int> = attendanceDao.getPendingCountFlow()

    init {
        // Automatically run seeding in a detached, non-daemon thread upon repository initialization
        val seedingThread = Thread {
            try {
                seedDatabaseSync()
            } catch (e: Exception) {
                Log.e("Repository", "Seeding database failed", e)
            }
        }
        seedingThread.isDaemon = false
        seedingThread.start()
    }

    /**
     * Seeds default students into Room if database is empty.
     * Runs the blocking database operations on a background thread.
     */
    private fun seedDatabaseSync() {
        AsyncTask.execute {
            val db = AppDatabase.getDatabase(context)
            val sDao = db.studentDao()
            
            var isEmpty = false
            try {
                isEmpty = runBlocking { sDao.isEmpty() }
            } catch (e: Exception) {}

            if (isEmpty) {
                Log.d("Repository", "Seeding database with default students...")
                val defaultStudents = listOf(
                    StudentEntity(
                        studentId = "STU-2026-000001",
                        fullName = "John Doe",
                        className = "Grade 10",
                        department = "Science",
                        rollNumber = "STU-2026-000001",
                        guardianPhone = "+1-555-010-0001",
                        photoPath = "",
                        createdAt = "2026-06-24 08:00:00"
                    ),
                    StudentEntity(
                        studentId = "STU-2026-000002",
                        fullName = "Jane Smith",
                        className = "Grade 11",
                        department = "Arts",
                        rollNumber = "STU-2026-000002",
                        guardianPhone = "+1-555-010-0002",
                        photoPath = "",
                        createdAt = "2026-06-24 08:05:00"
                    ),
                    StudentEntity(
                        studentId = "STU-2026-000003",
                        fullName = "Sam Rivers",
                        className = "SS2",
                        department = "Commercial",
                        rollNumber = "STU-2026-000003",
                        guardianPhone = "+1-555-010-0003",
                        photoPath = "",
                        createdAt = "2026-06-24 08:10:00"
                    ),
                    StudentEntity(
                        studentId = "STU-2026-000004",
                        fullName = "Kim Brooks",
                        className = "SS3",
                        department = "Science",
                        rollNumber = "STU-2026-000004",
                        guardianPhone = "+1-555-010-0004",
                        photoPath = "",
                        createdAt = "2026-06-24 08:15:00"
                    ),
                    StudentEntity(
                        studentId = "STU-2026-000005",
                        fullName = "Lee Carter",
                        className = "SS1",
                        department = "Arts",
                        rollNumber = "STU-2026-000005",
                        guardianPhone = "+1-555-010-0005",
                        photoPath = "",
                        createdAt = "2026-06-24 08:20:00"
                    )
                )
                try {
                    runBlocking { sDao.insertStudents(defaultStudents) }
                    Log.d("Repository", "Students seeded successfully.")
                } catch (exSave: Exception) {
                    Log.e("Repository", "Failed to seed students", exSave)
                }
            }
        }
    }

    /**
     * Performs login. Falls back to local Room database if the API is unavailable or fails.
     */
    suspend fun login(usernameInput: String, passwordInput: String): Result<UserResponse> {
        return withContext(Dispatchers.IO) {
            val api = apiManager.getApi()

            if (api != null) {
                try {
                    // Send authentication request to the server
                    val response = api.login(
                        mapOf("username" to usernameInput, "password" to passwordInput)
                    )

                    if (response.success && response.jwtToken.isNotEmpty()) {
                        prefManager.saveJwtToken(response.jwtToken)
                        prefManager.saveLoggedInUser(response.username, response.role)

                        // Cache logged-in user in local DB
                        userDao.insertUser(
                            UserEntity(
                                username = response.username,
                                password = passwordInput,
                                role = response.role
                            )
                        )
                        return@withContext Result.success(response)
                    } else {
                        return@withContext Result.failure(Exception(response.message))
                    }
                } catch (e: Exception) {
                    Log.w("Repository", "Remote login failed, attempting fallback local verification", e)
                    // Remote call failure or timeout -> fallback to local check
                }
            }

            // Fallback local authentication!
            try {
                val cachedUser = userDao.loginLocal(usernameInput, passwordInput)
                if (cachedUser != null) {
                    prefManager.saveLoggedInUser(cachedUser.username, cachedUser.role)
                    return@withContext Result.success(
                        UserResponse(
                            success = true,
                            message = "Login successful (local)",
                            jwtToken = "local_token",
                            role = cachedUser.role,
                            username = cachedUser.username
                        )
                    )
                } else {
                    return@withContext Result.failure(Exception("Invalid local credentials. Please verify username and password."))
                }
            } catch (dbEx: Exception) {
                Log.e("Repository", "Local verification failed", dbEx)
                return@withContext Result.failure(Exception("Login failed: ${dbEx.localizedMessage}"))
            }
        }
    }

    /**
     * Pushes registration to the server, then caches user in Room DB.
     */
    suspend fun registerUser(
        usernameInput: String,
        passwordInput: String,
        roleInput: String,
        nameInput: String,
        phoneInput: String,
        emailInput: String
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            val api = apiManager.getApi()
            val token = prefManager.getJwtToken()

            if (api != null && token != null) {
                try {
                    val authHeader = "Bearer $token"
                    val response = api.registerUser(
                        authHeader,
                        RegisterUserRequest(
                            name = nameInput,
                            username = usernameInput,
                            email = emailInput,
                            phone = phoneInput,
                            password = passwordInput,
                            role = roleInput.lowercase(Locale.getDefault())
                        )
                    )

                    if (response.status.isSuccess || response.success == true) {
                        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        val userEntity = UserEntity(
                            username = usernameInput,
                            password = passwordInput,
                            role = roleInput,
                            status = "Active",
                            createdAt = formatter.format(Date()),
                            phone = phoneInput,
                            email = emailInput
                        )
                        userDao.insertUser(userEntity)
                        return@withContext Result.success(true)
                    } else {
                        return@withContext Result.failure(Exception(response.message))
                    }
                } catch (e: Exception) {
                    Log.e("Repository", "Remote user registration failed", e)
                    return@withContext Result.failure(translateException(e, "Network error during registration"))
                }
            } else {
                // If the API or token is not set, just save the user locally
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val userEntity = UserEntity(
                    username = usernameInput,
                    password = passwordInput,
                    role = roleInput,
                    status = "Active",
                    createdAt = formatter.format(Date()),
                    phone = phoneInput,
                    email = emailInput
                )
                userDao.insertUser(userEntity)
                return@withContext Result.success(true)
            }
        }
    }

}
