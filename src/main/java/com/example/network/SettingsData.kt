/*
 * Holds the app-wide attendance settings returned by the server; every field is nullable but has a
 * default, which is used when its key is absent from the JSON.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SettingsData(
    @Json(name = "app_name") val appName: String? = "Student Attendance",
    @Json(name = "gps_required") val gpsRequired: Boolean? = true,
    @Json(name = "offline_sync") val offlineSync: Boolean? = true,
    @Json(name = "duplicate_scan_minutes") val duplicateScanMinutes: Int? = 1440,
    @Json(name = "max_scan_per_day") val maxScanPerDay: Int? = 1,
    val timezone: String? = "Africa/Lagos",
    @Json(name = "minimum_attendance_duration") val minimumAttendanceDuration: Int? = 3
)
