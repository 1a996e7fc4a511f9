/*
 * Supplies attendance report metrics, preferring the server's report and otherwise building one
 * from local student and attendance counts. The server is only tried when both an API instance and
 * a stored token exist. Any exception from that call falls through to the local computation, which
 * always yields a success result.
 */
package com.example.repository

import android.util.Log
import com.example.data.AttendanceDao
import com.example.data.PreferenceManager
import com.example.data.StudentDao
import com.example.network.DynamicApiManager
import com.example.network.ReportResponse
import com.example.network.ServerStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Holds the data sources the class uses and the reporting-metrics routine, which tries
// the online report first and falls back to figures computed from local attendance records.
class AttendanceRepository(
    private val studentDao: StudentDao,
    private val attendanceDao: AttendanceDao,
    private val prefManager: PreferenceManager,
    private val apiManager: DynamicApiManager
) {
    /**
     * Retrieves reporting metrics from the server, or computes them locally as a fallback.
     */
    suspend fun getReportingMetrics(): Result<ReportResponse> = withContext(Dispatchers.IO) {
        val api = apiManager.getApi()
        val token = prefManager.getJwtToken()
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
            status = ServerStatus(code = "success"),
            total_students = totalStudents,
            present_today = presentToday,
            absent_today = absentToday,
            attendance_rate = percentage,
            note = "Calculated locally (offline mode)"
        )
        Result.success(localReport)
    }
}
