/*
 * Holds the dashboard statistics that arrive as one JSON object, mapping each snake_case key to a
 * Kotlin property. Every count defaults to 0 and the teacher list defaults to empty, so keys
 * missing from the JSON leave those values instead of failing the parse.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DashboardData(
    @Json(name = "total_students") val totalStudents: Int = 0,
    @Json(name = "total_teachers") val totalTeachers: Int = 0,
    @Json(name = "today_in") val todayIn: Int = 0,
    @Json(name = "today_out") val todayOut: Int = 0,
    @Json(name = "morning_attendance") val morningAttendance: Int = 0,
    @Json(name = "afternoon_attendance") val afternoonAttendance: Int = 0,
    @Json(name = "present_students") val presentStudents: Int = 0,
    @Json(name = "late_arrivals") val lateArrivals: Int = 0,
    @Json(name = "average_duration_minutes") val averageDurationMinutes: Int = 0,
    @Json(name = "pending_sync") val pendingSync: Int = 0,
    @Json(name = "top_teachers") val topTeachers: List<TopTeacherInfo> = emptyList()
)
