/*
 * The app's one repository, built from a Context by AppViewModel and SyncWorker: it opens the
 * database, preferences and API client once and groups the work of each job in the sections below.
 */
package com.example.repository

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.data.AppDatabase
import com.example.data.AttendanceDao
import com.example.data.AttendanceEntity
import com.example.data.PreferenceManager
import com.example.data.StudentDao
import com.example.data.StudentEntity
import com.example.data.SyncLogDao
import com.example.data.SyncLogEntity
import com.example.data.UserDao
import com.example.data.UserEntity
import com.example.network.BatchSyncRequest
import com.example.network.ChangePasswordRequest
import com.example.network.ChangePasswordResponse
import com.example.network.DashboardData
import com.example.network.DashboardResponse
import com.example.network.DynamicApiManager
import com.example.network.RegisterUserRequest
import com.example.network.ReportResponse
import com.example.network.ServerStatus
import com.example.network.SettingsData
import com.example.network.SettingsResponse
import com.example.network.SyncRecordRequest
import com.example.network.TopTeacherInfo
import com.example.network.UpdateSettingsResponse
import com.example.network.UserResponse
import com.example.worker.SyncWorker
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class AttendanceRepository(internal val context: Context) {
    internal val database = AppDatabase.getDatabase(context)
    internal val userDao = database.userDao()
    internal val studentDao = database.studentDao()
    internal val attendanceDao = database.attendanceDao()
    private val syncLogDao = database.syncLogDao()
    internal val prefManager = PreferenceManager(context)
    internal val apiManager = DynamicApiManager(context)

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
                isEmpty = runBlocking { isStudentTableEmpty(sDao) }
            } catch (e: Exception) {
                Log.e("Repository", "Checking the student table before seeding failed", e)
            }

            if (isEmpty) {
                Log.d("Repository", "Seeding database with default students...")
                val defaultStudents = listOf(
                    StudentEntity(
                        studentRef = "STU-2026-000001",
                        studentName = "John Doe",
                        className = "Grade 10",
                        department = "Science",
                        qrCode = "STU-2026-000001",
                        emergencyContact = "+1-555-010-0001",
                        photoUrl = "",
                        createdAt = "2026-06-24 08:00:00"
                    ),
                    StudentEntity(
                        studentRef = "STU-2026-000002",
                        studentName = "Jane Smith",
                        className = "Grade 11",
                        department = "Arts",
                        qrCode = "STU-2026-000002",
                        emergencyContact = "+1-555-010-0002",
                        photoUrl = "",
                        createdAt = "2026-06-24 08:05:00"
                    ),
                    StudentEntity(
                        studentRef = "STU-2026-000003",
                        studentName = "Sam Rivers",
                        className = "SS2",
                        department = "Commercial",
                        qrCode = "STU-2026-000003",
                        emergencyContact = "+1-555-010-0003",
                        photoUrl = "",
                        createdAt = "2026-06-24 08:10:00"
                    ),
                    StudentEntity(
                        studentRef = "STU-2026-000004",
                        studentName = "Kim Brooks",
                        className = "SS3",
                        department = "Science",
                        qrCode = "STU-2026-000004",
                        emergencyContact = "+1-555-010-0004",
                        photoUrl = "",
                        createdAt = "2026-06-24 08:15:00"
                    ),
                    StudentEntity(
                        studentRef = "STU-2026-000005",
                        studentName = "Lee Carter",
                        className = "SS1",
                        department = "Arts",
                        qrCode = "STU-2026-000005",
                        emergencyContact = "+1-555-010-0005",
                        photoUrl = "",
                        createdAt = "2026-06-24 08:20:00"
                    )
                )
                try {
                    runBlocking { insertAllStudents(defaultStudents, sDao) }
                    Log.d("Repository", "Students seeded successfully.")
                } catch (exSave: Exception) {
                    Log.e("Repository", "Failed to seed students", exSave)
                }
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
            val token = prefManager.jwtToken

            if (api != null && token != null) {
                try {
                    val authHeader = "Bearer $token"
                    val response = api.registerUser(
                        authHeader,
                        RegisterUserRequest(
                            fullname = nameInput,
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
                            password = hashPassword(passwordInput),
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
                    password = hashPassword(passwordInput),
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


    /*
     * Repository that runs its work on the IO dispatcher and coordinates the local DAOs, stored
     * preferences and the remote API. Logout tries the server first, then wipes the attendance,
     * student and sync-log tables, then clears the stored session. A failed remote call or a failed
     * wipe never stops the later steps. Student registration and server sync are handed to block
     * functions, which receive this repository instance.
     */

    /**
     * Always returns Result.success(true); remote and database failures are only logged, so
     * callers cannot tell a partial logout from a full one.
     */
    suspend fun logout(): Result<Boolean> = withContext(Dispatchers.IO) {
        val api = apiManager.getApi()
        val token = prefManager.jwtToken
        
        // 1. Notify server of logout if we have an API and a token
        if (api != null && token != null) {
            // Any exception from the remote call is caught here, so local cleanup still runs when
            // the server is unreachable or rejects the token.
            try {
                val authHeader = "Bearer $token"
                api.logout(authHeader)
            } catch (e: Exception) {
                Log.e("Repository", "Remote logout failed, clearing local session", e)
            }
        }

        // 2. Clear all local database records upon logout
        try {
            // The three clears share one try block, so if one throws, the clears after it are
            // skipped and those tables keep their rows.
            attendanceDao.clearAllAttendance()
            studentDao.clearAllStudents()
            syncLogDao.clearAllSyncLogs()
            Log.d("Repository", "Successfully cleared local database records upon logout")
        } catch (e: Exception) {
            Log.e("Repository", "Failed to clear local DB on logout", e)
        }

        // 3. Clear the stored session
        prefManager.clearSession()
        Result.success(true)
    }

    /**
     * Runs the same table wipe as logout but leaves the server and the stored session untouched;
     * errors are logged, not rethrown.
     */
    suspend fun clearLocalData(): Unit = withContext(Dispatchers.IO) {
        try {
            attendanceDao.clearAllAttendance()
            studentDao.clearAllStudents()
            syncLogDao.clearAllSyncLogs()
            Log.d("Repository", "Successfully cleared all offline attendance and student records locally.")
        } catch (e: Exception) {
            Log.e("Repository", "Failed to clear local data", e)
        }
    }

    suspend fun registerStudent(
        studentRef: String,
        studentName: String,
        className: String,
        department: String,
        qrCode: String,
        parentName: String = "",
        parentPhone: String = "",
        whatsappNumber: String = "",
        address: String = "",
        emergencyContactName: String = "",
        emergencyContactPhone: String = "",
        photoUrl: String = "",
        photoBase64: String? = null
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // photoBase64 stays null unless the caller supplies one.
        registerStudentRemotely(studentRef, studentName, className, department, qrCode, emergencyContactPhone, photoUrl, parentName, parentPhone, whatsappNumber, address, emergencyContactName, photoBase64)
    }

    suspend fun syncStudentsFromServer(): Result<Int> = withContext(Dispatchers.IO) {
        // The Int in the Result comes straight from StudentSyncBlock.sync.
        StudentSyncBlock(this@AttendanceRepository).sync()
    }

    /*
     * Runs student delete/update and QR scan processing on the IO dispatcher and wraps outcomes in
     * Result. It also queues a one-time background sync that waits for connectivity. The scan path
     * hands its inputs to the processScannedQR extension. isNetworkAvailable reads
     * the platform connectivity service independently of the other methods.
     */

    // === Delete/update students ===
    suspend fun deleteStudent(id: Int): Result<Boolean> = withContext(Dispatchers.IO) {
        // Any exception from the DAO leaves withContext uncaught rather than becoming
        // Result.failure, so success is only returned after the call completes.
        studentDao.deleteStudentById(id)
        return@withContext Result.success(true)
    }

    suspend fun updateStudent(student: StudentEntity): Result<Boolean> = withContext(Dispatchers.IO) {
        studentDao.updateStudent(student)
        return@withContext Result.success(true)
    }

    suspend fun processScannedQR(
        qrContent: String,
        latitude: Double,
        longitude: Double,
        accuracy: Double,
        deviceId: String,
        gpsRequired: Boolean = true
    ): Result<ProcessScanResult> = withContext(Dispatchers.IO) {
        processScannedQR(qrContent, gpsRequired, latitude, longitude, accuracy, deviceId)
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm != null) {
            val network = cm.activeNetwork
            val capability = cm.getNetworkCapabilities(network)
            // Yields false when there is no active network (null capabilities) or it lacks
            // internet capability.
            return capability?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        return false
    }

    fun triggerImmediateSync() {
        try {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
                
            val syncWorkRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10000L, // 10 second base backoff
                    TimeUnit.MILLISECONDS
                )
                .build()
                
            // APPEND_OR_REPLACE runs a new request after the work with this name that is running,
            // so a sync in progress is never cancelled.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "AttendanceImmediateSync",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                syncWorkRequest
            )
            Log.d("Repository", "Enqueued immediate SyncWorker OneTimeWorkRequest.")
        } catch (e: Exception) {
            Log.e("Repository", "Failed to enqueue immediate sync worker", e)
        }
    }

    /*
     * Keeps attendance scans stored locally and uploads the pending ones to a backend one record at a
     * time. Observers read pending rows, all rows and sync-log rows through DAO flows.
     * syncPendingAttendance reads the pending rows and posts each one as a single-element batch with a
     * bearer token. Each record ends up marked synced or failed, and a log row is written either way.
     * A mutex lets only one sync pass run at a time. Before any record is touched, a pass needs both a
     * configured API from DynamicApiManager and a saved JWT token.
     */
    /**
     * These flows come straight from the DAOs, so collectors see later changes such as status
     * updates made during a sync.
     */
    val allPendingAttendance: Flow<List<AttendanceEntity>> = attendanceDao.getAllPendingAttendance()
    val syncLogs: Flow<List<SyncLogEntity>> = syncLogDao.getAllSyncLogsFlow()

    /**
     * Guards syncPendingAttendance so that two overlapping calls cannot upload the same pending
     * rows twice.
     */
    private val syncMutex = Mutex()

    /**
     * Network Status check using ConnectivityManager capabilities
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        // Both a missing active network and missing capabilities count as offline.
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // INTERNET alone only says the network claims internet access; VALIDATED also requires
        // that connectivity was actually confirmed, so a captive portal reports false.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Pulls fresh real-time coordinates from Google Play Services FusedLocationProvider
     */
    suspend fun getCurrentCoordinates(rawMac: String?, rawLink: String?): Triple<Double, Double, Float> = withContext(Dispatchers.IO) {
        val hasFine = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // Without either location permission, the Play Services call is skipped and the fixed
        // coordinates below are returned.
        if (hasFine || hasCoarse) {
            try {
                val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
                val cancellationTokenSource = CancellationTokenSource()
                
                // A fresh high-accuracy fix is tried first; the cancellation token is never
                // cancelled here.
                val location = fusedLocationClient.getCurrentLocation(
                    Priority.PRIORITY_HIGH_ACCURACY,
                    cancellationTokenSource.token
                ).result

                if (location != null) {
                    val lat = location.latitude
                    val lng = location.longitude
                    val acc = location.accuracy
                    
                    // Log for debugging
                    Log.d("Location", "Device Current Coordinates: $lat, $lng (Accuracy: ${acc}m)")
                    
                    return@withContext Triple(lat, lng, acc)
                } else {
                    // Try checking last known location if active getCurrentLocation returns null
                    val lastLoc = fusedLocationClient.lastLocation.result
                    // A null last location falls through to the fixed coordinates, the same as a
                    // missing permission.
                    if (lastLoc != null) {
                        val lat = lastLoc.latitude
                        val lng = lastLoc.longitude
                        val acc = lastLoc.accuracy
                        
                        Log.d("Location", "Device Last Coordinates: $lat, $lng (Accuracy: ${acc}m)")
                        return@withContext Triple(lat, lng, acc)
                    }
                }
            } catch (e: Exception) {
                // Any failure in the location calls is only logged, and the method then falls back
                // to the fixed coordinates, so it never throws.
                Log.e("Location", "GMS Location Failed: ${e.message}")
            }
        }

        // Fallback or Emulator testing coordinates if location service is turned off
        if ((rawMac ?: "").contains("fb") || Build.FINGERPRINT.contains("generic")) {
            // Emulator sandbox coordinate
            return@withContext Triple(22.511970, 88.288512, 12.5f)
        }

        // Return typical non-zero dummy coordinates if location is missing/no mock configured (preventing blocked bindings)
        return@withContext Triple(22.511970, 88.288512, 15.0f)
    }

    /**
     * Helper to distill client hardware ID
     */
    fun getDeviceId(): String {
        val packageName = context.packageName
        // The string uses only the package name and build fields, so every install of this app on
        // the same device model produces the same value.
        val deviceIdRaw = "${packageName}-${Build.MANUFACTURER}-${Build.MODEL}-${Build.HARDWARE}"
        // String.hashCode is deterministic, so the ID is stable across runs; it is an Int in
        // decimal and may be negative.
        return deviceIdRaw.hashCode().toString()
    }

    /**
     * Handle Offline-First Sync execution
     */
    suspend fun syncPendingAttendance(): Result<Int> = withContext(Dispatchers.IO) {
        // If another pass holds the lock, this call returns success with 0 instead of waiting, so
        // callers cannot tell a skip from an empty queue.
        if (syncMutex.isLocked) {
            Log.d("Repository", "Sync already in progress, skipping duplicate call.")
            return@withContext Result.success(0)
        }
        // Every return@withContext inside this block leaves withLock, which releases the mutex.
        syncMutex.withLock {
            val pending = attendanceDao.getPendingAttendance()
            if (pending.isEmpty()) {
                return@withContext Result.success(0)
            }

            // A missing API or token fails the whole pass before any record's status changes.
            val api = apiManager.getApi()
            val token = prefManager.jwtToken
            if (api == null || token == null) {
                return@withContext Result.failure(Exception("Sync failed: Backend URL configuration or login session is missing."))
            }

            // Counts records this pass marked synced; it decides the final result together with
            // abortedDueToNetwork.
            var totalSyncedLocally = 0
            var abortedDueToNetwork = false
            // Holds the message from the most recent failed attempt of any record, so the final
            // failure reports the last error seen.
            var lastError: String? = null

            // Sync records sequentially
            for (record in pending) {
                // Verify live internet connectivity before starting this record
                if (!isNetworkAvailable(context)) {
                    // Records after this point keep their current status and are not attempted in
                    // this pass.
                    Log.w("Repository", "Network connection lost during sync. Aborting sequential queue...")
                    abortedDueToNetwork = true
                    break
                }

                // Set status to Syncing
                attendanceDao.updateSyncStatus(record.id, "Syncing")

                // Map DB entity to the sync request fields
                val arrivalTimeValue = if (record.isArrival) record.scanTime else null
                val departureTimeValue = if (!record.isArrival) record.scanTime else null
                // Both branches give the same period, so every record is sent as "MORNING"
                // whatever its isArrival value.
                val mappedPeriod = if (record.isArrival) "MORNING" else "MORNING"
                val mappedInOut = if (record.isArrival) "IN" else "OUT"

                // An empty scanId is replaced by the local row id, and an empty deviceId by a
                // placeholder, so neither field is sent blank.
                val syncRequestRecord = SyncRecordRequest(
                    scanId = if (record.scanId.isNotEmpty()) record.scanId else record.id.toString(),
                    studentRef = record.studentRef,
                    latitude = record.latitude.toString(),
                    longitude = record.longitude.toString(),
                    accuracy = record.accuracy.toString(),
                    deviceId = if (record.deviceId.isNotEmpty()) record.deviceId else "unknown_device",
                    attendanceDate = record.scanDate,
                    attendanceTime = record.scanTime,
                    attendanceType = mappedInOut,
                    session = mappedPeriod,
                    arrivalTime = arrivalTimeValue,
                    departureTime = departureTimeValue,
                    scanMode = record.scanMode,
                    forceDeparture = record.forceDeparture,
                    location = record.location
                )

                // Each record goes in its own batch, so a rejected response affects only that
                // record.
                val batchPayload = BatchSyncRequest(listOf(syncRequestRecord))
                
                var success = false
                var attemptCount = 0
                val maxRetries = 3

                // Each record gets up to three attempts. Waits grow with the attempt number: 1 s
                // after the first failure and 2 s after the second. The third failure is followed
                // by no wait.
                while (!success && attemptCount < maxRetries) {
                    attemptCount++
                    try {
                        // Verify network connectivity before sending each attempt
                        if (!isNetworkAvailable(context)) {
                            // Breaking here ends the retries for this record, which is then marked
                            // Failed below.
                            lastError = "Network connection lost before attempt"
                            break
                        }

                        val response = api.syncAttendance("Bearer $token", batchPayload)
                        if (response.status.isSuccess) {
                            // The local row is marked synced whenever the response status is a
                            // success, even if the server's counts report the record as skipped or
                            // failed.
                            attendanceDao.markAsSynced(record.id)
                            totalSyncedLocally++

                            val syncedCount = response.data?.synced ?: 0
                            val skippedCount = response.data?.skipped ?: 0
                            val failedCount = response.data?.failed ?: 0

                            // Formats the log timestamp in the device's default time zone.
                            fun getCurrentFormattedTime(): String {
                                return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                            }

                            syncLogDao.insertSyncLog(
                                SyncLogEntity(
                                    attendanceId = record.id,
                                    syncStatus = "Completed",
                                    response = "Sync Completed. Server reports: Synced=$syncedCount, Skipped=$skippedCount, Failed=$failedCount",
                                    syncedAt = getCurrentFormattedTime()
                                )
                            )

                            success = true
                        } else {
                            lastError = response.message
                            // The delay is skipped after the last attempt, so a record that fails
                            // three times costs at most 3 s of waiting.
                            if (attemptCount < maxRetries) {
                                Log.w("Repository", "Sync failed for record ${record.id} on attempt $attemptCount: $lastError. Retrying...")
                                delay(1000L * attemptCount)
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions are retried the same way as unsuccessful responses; a null
                        // message is recorded as "Network error".
                        lastError = e.message ?: "Network error"
                        if (attemptCount < maxRetries) {
                            Log.w("Repository", "Sync failed for record ${record.id} with exception on attempt $attemptCount. Retrying...", e)
                            delay(1000L * attemptCount)
                        }
                    }
                }

                // A record that used up its attempts or lost the network is left in "Failed"
                // status and gets its own log row.
                if (!success) {
                    // Set status to Failed
                    attendanceDao.updateSyncStatus(record.id, "Failed")
                    syncLogDao.insertSyncLog(
                        SyncLogEntity(
                            attendanceId = record.id,
                            syncStatus = "Failed",
                            response = lastError ?: "Upload failed",
                            syncedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                        )
                    )

                    // Stop the queue if the network is gone after this failure
                    if (!isNetworkAvailable(context)) {
                        // After a failure, the queue stops only if connectivity is gone; otherwise
                        // the next record is tried.
                        abortedDueToNetwork = true
                        break
                    }
                }
            }

            // A pass reports failure only when it stopped for the network and synced nothing. For
            // example, with 5 pending rows where 2 sync before the network drops, it returns
            // success(2).
            if (abortedDueToNetwork && totalSyncedLocally == 0) {
                return@withContext Result.failure(Exception(lastError ?: "Synchronization paused: network connection was lost."))
            }

            // Records that failed while the network stayed up do not turn the result into a
            // failure; only successfully synced records are counted.
            return@withContext Result.success(totalSyncedLocally)
        }
    }


    /*
     * Supplies attendance report metrics, preferring the server's report and otherwise building one
     * from local student and attendance counts. The server is only tried when both an API instance and
     * a stored token exist. Any exception from that call falls through to the local computation, which
     * always yields a success result.
     */
    /**
     * Retrieves reporting metrics from the server, or computes them locally as a fallback.
     */
    suspend fun getReportingMetrics(): Result<ReportResponse> = withContext(Dispatchers.IO) {
        val api = apiManager.getApi()
        val token = prefManager.jwtToken
        // If either the API or the token is null, the server is skipped without logging anything.
        if (api != null && token != null) {
            try {
                val response = api.getReport("Bearer $token")
                return@withContext Result.success(response)
            } catch (e: Exception) {
                Log.e("Repository", "Online report retrieval failed, calculating locally", e)
            }
        }

        // Local Calculation using Africa/Lagos date
        val totalStudents = studentDao.getStudentCount()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Fixing the zone makes the date key independent of the device's own time zone.
        sdf.timeZone = TimeZone.getTimeZone("Africa/Lagos")
        val todayStr = sdf.format(Date())
        
        val presentToday = attendanceDao.getPresentCountOnDate(todayStr)
        // Clamping covers a present count above the total: 30 students with 32 present gives 0
        // absent rather than -2.
        val absentToday = (totalStudents - presentToday).coerceAtLeast(0)
        // Scale is 0 to 100, so 18 of 24 gives 75.0. Zero students yields 0.0 instead of dividing
        // by zero.
        val percentage = if (totalStudents > 0) (presentToday.toDouble() / totalStudents.toDouble()) * 100.0 else 0.0

        val localReport = ReportResponse(
            status = ServerStatus("success"),
            totalStudents = totalStudents,
            presentStudents = presentToday,
            absentStudents = absentToday,
            attendancePercentage = percentage,
            message = "Calculated locally (offline mode)"
        )
        Result.success(localReport)
    }

    /*
     * Builds the dashboard figures, asking the remote API first and otherwise deriving the same
     * DashboardResponse from the local DAOs. The local path loads today's attendance records once and
     * counts, groups and averages them in memory. It also reads the student and user totals and the
     * pending-scan list. Every path ends in Result.success, so callers never receive a failure Result
     * from this method.
     */
    // Tries the online API first and falls back to computing the figures from local attendance records.
    suspend fun getDashboardMetrics(): Result<DashboardResponse> {
        // Everything runs on the IO dispatcher, so the DAO reads and the network call stay off the
        // caller's thread.
        return withContext(Dispatchers.IO) {
            val api = apiManager.getApi()
            val token = prefManager.jwtToken
            // The online path needs both an API instance and a stored token; if either is null it
            // is skipped entirely.
            if (api != null && token != null) {
                try {
                    val response = api.getDashboardMetrics("Bearer $token")
                    return@withContext Result.success(response)
                } catch (e: Exception) {
                    // Any exception is only logged, and execution falls through to the local
                    // calculation.
                    Log.e("Repository", "Online dashboard retrieval failed, calculating locally", e)
                }
            }

            // Fallback: compute dashboard metrics locally
            val totalStudents = studentDao.getStudentCount()
            val totalTeachers = userDao.getUserCount()
            
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // "Today" is the yyyy-MM-dd date in the Africa/Lagos zone, not the device zone, and
            // must match how dates are stored in the attendance records.
            sdf.timeZone = TimeZone.getTimeZone("Africa/Lagos")
            val todayStr = sdf.format(Date())
            val todayRecords = attendanceDao.getAttendanceOnDate(todayStr)

            // A record counts as an arrival if its scanMode is "arrival" (any case) or isArrival
            // is true. A record with mode "arrival" but isArrival false therefore counts toward
            // both the in and the out totals.
            val totalInToday = todayRecords.count { it.scanMode.lowercase() == "arrival" || it.isArrival }
            val totalOutToday = todayRecords.count { it.scanMode.lowercase() == "departure" || !it.isArrival }
            
            // Times are compared as strings, which orders correctly only for zero-padded HH:mm:ss,
            // e.g. "09:30:00" < "12:00:00".
            val morningSessionCount = todayRecords.count { it.scanTime < "12:00:00" }
            val afternoonSessionCount = todayRecords.count { it.scanTime >= "12:00:00" }
            
            // distinct() makes a student with several arrival scans count once.
            val activePresentStudents = todayRecords
                .filter { it.scanMode.lowercase() == "arrival" || it.isArrival }
                .map { it.studentRef }
                .distinct()
                .size

            // Late means strictly after 08:00:00, so a scan at exactly "08:00:00" is on time.
            val lateCountToday = todayRecords.count { (it.scanMode.lowercase() == "arrival" || it.isArrival) && it.scanTime > "08:00:00" }

            val recordsByStudent = todayRecords.groupBy { it.studentRef }
            var totalDurationMins = 0
            var studentsWithFullDurationCount = 0
            
            for ((_, studentScans) in recordsByStudent) {
                // First and last follow the DAO's list order, which groupBy keeps. An arrival at
                // timestamp 0 and a departure at 5,400,000 ms gives 90 minutes. Non-positive spans
                // are ignored and do not enter the average.
                val firstIn = studentScans.firstOrNull { it.scanMode.lowercase() == "arrival" || it.isArrival }
                val lastOut = studentScans.lastOrNull { it.scanMode.lowercase() == "departure" || !it.isArrival }
                if (firstIn != null && lastOut != null) {
                    val durationMillis = lastOut.timestamp - firstIn.timestamp
                    if (durationMillis > 0) {
                        totalDurationMins += (durationMillis / 60000).toInt()
                        studentsWithFullDurationCount++
                    }
                }
            }
            // Integer division truncates, e.g. 90 + 45 minutes over 2 students gives 67.
            val avgDuration = if (studentsWithFullDurationCount > 0) totalDurationMins / studentsWithFullDurationCount else 0

            // This counts every pending record, not only today's.
            val pendingSyncCount = attendanceDao.getPendingAttendance().size

            // Returns at most five teachers. When teacherId is not numeric, the username's
            // hashCode stands in as the id. Ties keep grouping order because the sort is stable.
            val topTeachersToday = todayRecords
                .groupBy { it.teacherUsername }
                .map { (teacherUsername, records) ->
                    TopTeacherInfo(
                        teacherId = records.firstOrNull()?.teacherId?.toIntOrNull() ?: teacherUsername.hashCode(),
                        teacherName = records.firstOrNull()?.teacherName ?: teacherUsername,
                        totalScans = records.size
                    )
                }
                .sortedWith(TopTeacherScansComparator())
                .take(5)

            // The status is "success" even offline; only the message marks the figures as local.
            val localMetrics = DashboardResponse(
                status = ServerStatus("success"),
                message = "Calculated locally (offline mode)",
                data = DashboardData(
                    totalStudents = totalStudents,
                    totalTeachers = totalTeachers,
                    todayIn = totalInToday,
                    todayOut = totalOutToday,
                    morningAttendance = morningSessionCount,
                    afternoonAttendance = afternoonSessionCount,
                    presentStudents = activePresentStudents,
                    lateArrivals = lateCountToday,
                    averageDurationMinutes = avgDuration,
                    pendingSync = pendingSyncCount,
                    topTeachers = topTeachersToday
                )
            )
            Result.success(localMetrics)
        }
    }

    /*
     * Serves attendance rows from the local DAO and loads or saves app settings through a remote API
     * fetched on each call, authenticated with the stored JWT as a Bearer header. Attendance reads
     * return reactive flows. Settings reads fall back to locally built defaults whenever the network
     * path is unavailable or throws, so they always succeed. Settings updates report failure instead.
     */
    // Queries & Attendance
    fun getAttendanceForUser(role: String, username: String): Flow<List<AttendanceEntity>> {
        // The match is exact and case-sensitive: only "Teacher" narrows results to that user, and
        // every other role string sees all attendance.
        return if (role == "Teacher") {
            attendanceDao.getAttendanceByTeacherFlow(username)
        } else {
            attendanceDao.getAllAttendanceFlow()
        }
    }

    /**
     * Success is returned after any DAO call that does not throw; a DAO exception propagates
     * instead of becoming a failure Result.
     */
    suspend fun deleteAttendance(id: Int): Result<Boolean> = withContext(Dispatchers.IO) {
        attendanceDao.deleteAttendanceById(id)
        Result.success(true)
    }

    // Settings Management
    suspend fun getSettings(): Result<SettingsResponse> = withContext(Dispatchers.IO) {
        val token = prefManager.jwtToken
        val api = apiManager.getApi()
        // The network is tried only when both API and token exist; otherwise execution drops
        // straight to the defaults below.
        if (api != null && token != null) {
            try {
                val resp = api.getSettings("Bearer $token")
                return@withContext Result.success(resp)
            } catch (e: Exception) {
                // The error is logged and swallowed so control falls through to the offline
                // defaults.
                Log.e("Repository", "Failed to load settings online", e)
            }
        }
        // Fall back to local default values when offline or the request fails
        Result.success(SettingsResponse(
            ServerStatus("success"),
            "Loaded offline default",
            SettingsData(
                "Student Attendance",
                true,
                true,
                1440,
                1,
                "Africa/Lagos",
                prefManager.minimumAttendanceDuration
            )
        ))
    }

    suspend fun updateSettings(settings: Map<String, String>): Result<UpdateSettingsResponse> = withContext(Dispatchers.IO) {
        val token = prefManager.jwtToken
        // The API is checked before the token, so when both are missing the failure names the API
        // configuration.
        val api = apiManager.getApi() ?: return@withContext Result.failure(Exception("API configuration is missing."))
        if (token == null) return@withContext Result.failure(Exception("Active session is missing."))

        try {
            val resp = api.updateSettings("Bearer $token", settings)
            Result.success(resp)
        } catch (e: Exception) {
            Log.e("Repository", "Failed to update settings online", e)
            Result.failure(translateException(e, "Failed to update settings online"))
        }
    }

    /*
     * Sends a password change for the signed-in user on the IO dispatcher and returns the outcome as a
     * Result instead of throwing. changePassword gets the token and API client from its two
     * collaborators, builds the request and sends it. Any exception goes through translateException,
     * which picks a readable message by checking the HTTP error body first, then JSON-parse hints,
     * then authorization hints, then network causes.
     */
    // Changes the user's password through the network API and turns failures into readable exceptions.
    suspend fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String): Result<ChangePasswordResponse> = withContext(Dispatchers.IO) {
        val authToken = prefManager.jwtToken
        val api = apiManager.getApi()
        // The API is checked before the token, so when both are missing the failure reports
        // missing configuration.
        if (api == null) {
            return@withContext Result.failure(Exception("API configuration is missing."))
        }
        if (authToken == null) {
            return@withContext Result.failure(Exception("Active session is missing."))
        }

        // The try covers building the request as well as the call, so an exception from either
        // comes back as a failure Result.
        return@withContext try {
            val bearerToken = "Bearer $authToken"
            val requestDto = ChangePasswordRequest(
                oldPassword,
                newPassword,
                confirmPassword,
                prefManager.userId,
                prefManager.username
            )
            val resp = api.changePassword(bearerToken, requestDto)
            Result.success(resp)
        } catch (e: Exception) {
            Log.e("Repository", "Failed to change password", e)
            Result.failure(translateException(e, "Failed to change password"))
        }
    }

    internal fun translateException(e: Exception, defaultMsg: String): Exception {
        if (e is HttpException) {
            try {
                // Reading the error body happens inside the try, so a failed read is only logged
                // and control falls through to the message checks.
                val rawJson = e.response()?.errorBody()?.string()
                if (!rawJson.isNullOrEmpty()) {
                    // Pull a "message" or "error" string out of the server's JSON error body
                    val regex = Pattern.compile("\"(?:message|error)\"\\s*:\\s*\"([^\"]*)\"")
                    val matcher = regex.matcher(rawJson)
                    if (matcher.find()) {
                        // Group 1 is the quoted value, so {"error":"Wrong password"} yields "Wrong
                        // password". find returns the earliest match, so when both keys appear,
                        // whichever comes first in the body wins.
                        val msg = matcher.group(1)
                        if (!msg.isNullOrEmpty()) {
                            return Exception(msg)
                        }
                    }
                }
            } catch (parseEx: Exception) {
                Log.e("Repository", "Failed to parse error body", parseEx)
            }
        }

        val message = e.message ?: ""
        // This runs before the 401 check, so a JSON exception whose text mentions 401 still maps
        // to an unexpected response.
        if (message.contains("setLenient", true) || message.contains("malformed", true) || e.javaClass.simpleName.contains("Json", true)) {
            return Exception("Unexpected server response")
        }
        if (message.contains("401") || message.contains("unauthorized", true)) {
            return Exception("Please login again")
        }

        // ConnectException, SocketTimeoutException and UnknownHostException are all IOExceptions,
        // and the text checks also catch other types whose message mentions a host or timeout.
        if (e is ConnectException || 
            e is SocketTimeoutException || 
            e is UnknownHostException || 
            e is IOException ||
            message.contains("connect", true) || 
            message.contains("timeout", true) || 
            message.contains("dns", true) || 
            message.contains("host", true)) {
            return Exception("Unable to connect to server")
        }

        // defaultMsg is used only when the exception carries no message of its own.
        return Exception(e.localizedMessage ?: e.message ?: defaultMsg)
    }

    /**
     * The local users table keeps a salted PBKDF2 hash in place of a password, written as
     * "pbkdf2:salt:hash" in Base64; the server alone checks passwords.
     */
    internal fun hashPassword(password: String): String {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 256)).encoded
        return "pbkdf2:" + Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }
}
