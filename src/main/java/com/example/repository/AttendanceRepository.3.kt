/*
 * Runs student delete/update and QR scan processing on the IO dispatcher and wraps outcomes in
 * Result. It also queues a one-time background sync that waits for connectivity. The scan path
 * hands its inputs, along with this repository, to processScannedQrOnIo. isNetworkAvailable reads
 * the platform connectivity service independently of the other methods.
 */
package com.example.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.data.StudentDao
import com.example.data.StudentEntity
import com.example.worker.SyncWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttendanceRepository(
    private val context: Context,
    private val studentDao: StudentDao
) {

    // === ลบ/อัปเดตพนักงาน ===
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
        // The argument order differs from this method's parameters: gpsRequired comes second and
        // the repository sits between longitude and accuracy.
        processScannedQrOnIo(qrContent, gpsRequired, latitude, longitude, this@AttendanceRepository, accuracy, deviceId)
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
                
            // REPLACE cancels any pending or running work with this name, so only the latest
            // request survives.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "AttendanceImmediateSync",
                ExistingWorkPolicy.REPLACE,
                syncWorkRequest
            )
            Log.d("Repository", "Enqueued immediate SyncWorker OneTimeWorkRequest.")
        } catch (e: Exception) {
            Log.e("Repository", "Failed to enqueue immediate sync worker", e)
        }
    }
}
