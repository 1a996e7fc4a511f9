/*
 * Serves attendance rows from the local DAO and loads or saves app settings through a remote API
 * fetched on each call, authenticated with the stored JWT as a Bearer header. Attendance reads
 * return reactive flows. Settings reads fall back to locally built defaults whenever the network
 * path is unavailable or throws, so they always succeed. Settings updates report failure instead.
 */
package com.example.repository

import android.util.Log
import com.example.data.AttendanceDao
import com.example.data.AttendanceEntity
import com.example.data.PreferenceManager
import com.example.network.DynamicApiManager
import com.example.network.ServerStatus
import com.example.network.SettingsData
import com.example.network.SettingsResponse
import com.example.network.UpdateSettingsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class AttendanceRepository(
    private val attendanceDao: AttendanceDao,
    private val prefManager: PreferenceManager,
    private val apiManager: DynamicApiManager
) {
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
        val token = prefManager.getJwtToken()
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
                prefManager.getMinimumAttendanceDuration()
            )
        ))
    }

    suspend fun updateSettings(settings: Map<String, String>): Result<UpdateSettingsResponse> = withContext(Dispatchers.IO) {
        val token = prefManager.getJwtToken()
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
}
