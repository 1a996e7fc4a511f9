/*
 * Keeps attendance scans stored locally and uploads the pending ones to a backend one record at a
 * time. Observers read pending rows, all rows and sync-log rows through DAO flows.
 * syncPendingAttendance reads the pending rows and posts each one as a single-element batch with a
 * bearer token. Each record ends up marked synced or failed, and a log row is written either way.
 * A mutex lets only one sync pass run at a time. Before any record is touched, a pass needs both a
 * configured API from DynamicApiManager and a saved JWT token.
 */
package com.example.repository

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.example.data.AttendanceDao
import com.example.data.AttendanceEntity
import com.example.data.PreferenceManager
import com.example.data.SyncLogDao
import com.example.data.SyncLogEntity
import com.example.network.BatchSyncRequest
import com.example.network.DynamicApiManager
import com.example.network.SyncRecordRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Ties together the attendance and sync-log DAOs, stored preferences and the dynamic API client;
 * it has no mutable state of its own apart from the sync mutex.
 */
class AttendanceRepository(
    private val context: Context,
    private val attendanceDao: AttendanceDao,
    private val syncLogDao: SyncLogDao,
    private val prefManager: PreferenceManager,
    private val apiManager: DynamicApiManager
) {
    /**
     * These flows come straight from the DAOs, so collectors see later changes such as status
     * updates made during a sync.
     */
    val allPendingAttendance: Flow<List<AttendanceEntity>> = attendanceDao.getAllPendingAttendance()
    val allAttendance: Flow<List<AttendanceEntity>> = attendanceDao.getAllAttendance()
    val syncLogs: Flow<List<SyncLogEntity>> = syncLogDao.getAllSyncLogs()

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
            val token = prefManager.getJwtToken()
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
                    studentId = record.studentRef,
                    latitude = record.latitude.toString(),
                    longitude = record.longitude.toString(),
                    accuracy = record.accuracy.toString(),
                    deviceId = if (record.deviceId.isNotEmpty()) record.deviceId else "unknown_device",
                    date = record.scanDate,
                    time = record.scanTime,
                    inOut = mappedInOut,
                    period = mappedPeriod,
                    arrivalTime = arrivalTimeValue,
                    departureTime = departureTimeValue,
                    mode = record.scanMode,
                    forceDeparture = record.forceDeparture,
                    location_name = record.location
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
                        if (response.status.isSuccess()) {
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
                                    status = "Completed",
                                    errorMessage = "Sync Completed. Server reports: Synced=$syncedCount, Skipped=$skippedCount, Failed=$failedCount",
                                    timestamp = getCurrentFormattedTime()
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
                            status = "Failed",
                            errorMessage = lastError ?: "Upload failed",
                            timestamp = run {
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                            }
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

}
