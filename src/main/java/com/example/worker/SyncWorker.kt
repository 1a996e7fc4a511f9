/*
 * Runs the pending attendance sync as a background job and turns its outcome into a work result:
 * success ends the job, while a failed sync or a thrown exception asks the scheduler to retry.
 */
package com.example.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.repository.AttendanceRepository

class SyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Log.d("SyncWorker", "Background synchronization worker started running...")
        // A new repository is built on every run from the application context.
        val repository = AttendanceRepository(applicationContext)
        
        return try {
            val syncResult = repository.syncPendingAttendance()
            if (syncResult.isSuccess) {
                // A successful result holding null is logged as zero synced records.
                val syncedCount = syncResult.getOrNull() ?: 0
                Log.d("SyncWorker", "Background sync completed successfully. Synced records count: $syncedCount")
                Result.success()
            } else {
                val errorMsg = syncResult.exceptionOrNull()?.message
                Log.w("SyncWorker", "Background sync failed: $errorMsg. Retrying...")
                Result.retry()
            }
        } catch (e: Exception) {
            Log.e("SyncWorker", "Background sync worker error", e)
            // Thrown exceptions are handled like a failed sync, so they also lead to a retry
            // rather than a failure.
            Result.retry()
        }
    }
}
