/*
 * Builds the dashboard figures, asking the remote API first and otherwise deriving the same
 * DashboardResponse from the local DAOs. The local path loads today's attendance records once and
 * counts, groups and averages them in memory. It also reads the student and user totals and the
 * pending-scan list. Every path ends in Result.success, so callers never receive a failure Result
 * from this method.
 */
package com.example.repository

import android.util.Log
import com.example.data.AttendanceDao
import com.example.data.PreferenceManager
import com.example.data.StudentDao
import com.example.data.UserDao
import com.example.network.DashboardData
import com.example.network.DashboardResponse
import com.example.network.DynamicApiManager
import com.example.network.ServerStatus
import com.example.network.TopTeacherInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttendanceRepository(
    private val userDao: UserDao,
    private val studentDao: StudentDao,
    private val attendanceDao: AttendanceDao,
    private val prefManager: PreferenceManager,
    private val apiManager: DynamicApiManager
) {
    // Tries the online API first and falls back to computing the figures from local attendance records.
    suspend fun getDashboardMetrics(): Result<DashboardResponse> {
        // Everything runs on the IO dispatcher, so the DAO reads and the network call stay off the
        // caller's thread.
        return withContext(Dispatchers.IO) {
            val api = apiManager.getApi()
            val token = prefManager.getJwtToken()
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
            val totalStudents = studentDao.getStudentCount().toInt()
            val totalTeachers = userDao.getUserCount().toInt()
            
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
                        teacher_id = records.firstOrNull()?.teacherId?.toIntOrNull() ?: teacherUsername.hashCode(),
                        teacher_name = records.firstOrNull()?.teacherName ?: teacherUsername,
                        scan_count = records.size
                    )
                }
                .sortedByDescending { it.scan_count }
                .take(5)

            // The status is "success" even offline; only the message marks the figures as local.
            val localMetrics = DashboardResponse(
                meta = ServerStatus(status = "success"),
                message = "Calculated locally (offline mode)",
                data = DashboardData(
                    total_students = totalStudents,
                    total_teachers = totalTeachers,
                    today_in_students = totalInToday,
                    today_out_students = totalOutToday,
                    today_session_morning = morningSessionCount,
                    today_session_afternoon = afternoonSessionCount,
                    today_present_students = activePresentStudents,
                    today_late_count = lateCountToday,
                    avg_duration_minutes = avgDuration,
                    pending_sync_scans = pendingSyncCount,
                    top_teachers_today = topTeachersToday
                )
            )
            Result.success(localMetrics)
        }
    }
}
