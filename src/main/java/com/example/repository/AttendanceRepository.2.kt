/*
 * Repository that runs its work on the IO dispatcher and coordinates the local DAOs, stored
 * preferences and the remote API. Logout tries the server first, then wipes the attendance,
 * student and sync-log tables, then clears the stored session. A failed remote call or a failed
 * wipe never stops the later steps. Student registration and server sync are handed to block
 * functions, which receive this repository instance.
 */
package com.example.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.example.data.AttendanceDao
import com.example.data.PreferenceManager
import com.example.data.StudentDao
import com.example.data.SyncLogDao
import com.example.network.DynamicApiManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttendanceRepository(
    private val context: Context,
    private val studentDao: StudentDao,
    private val attendanceDao: AttendanceDao,
    private val syncLogDao: SyncLogDao,
    private val prefManager: PreferenceManager,
    private val apiManager: DynamicApiManager
) {

    /**
     * Always returns Result.success(true); remote and database failures are only logged, so
     * callers cannot tell a partial logout from a full one.
     */
    suspend fun logout(): Result<Boolean> = withContext(Dispatchers.IO) {
        val api = apiManager.getApi()
        val token = prefManager.getJwtToken()
        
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
        registerStudentBlock(studentRef, studentName, className, department, qrCode, emergencyContactPhone, photoUrl, parentName, parentPhone, whatsappNumber, address, emergencyContactName, this@AttendanceRepository, photoBase64)
    }

    suspend fun syncStudentsFromServer(): Result<Int> = withContext(Dispatchers.IO) {
        // The Int in the Result comes straight from syncStudentsBlock.
        syncStudentsBlock(this@AttendanceRepository)
    }

    /**
     * Returns true only when an active network reports internet capability; a missing service, no
     * active network, no capabilities or any exception all yield false.
     */
    private fun isNetworkAvailable(): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = connectivityManager?.activeNetwork ?: return false
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
            activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            false
        }
    }
}
