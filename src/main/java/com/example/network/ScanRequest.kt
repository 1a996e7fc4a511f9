/*
 * Carries one attendance scan as a JSON body, pairing a student with the scanning teacher, date,
 * time, position and device; Moshi's generated adapter maps each camelCase property to the
 * snake_case key given in its annotation.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Coordinates and accuracy are strings, not numbers; omitted defaulted fields serialize as their
 * defaults, e.g. scanMode "arrival", forceDeparture 0.
 */
@JsonClass(generateAdapter = true)
data class ScanRequest(
    @Json(name = "student_ref") val studentRef: String,
    @Json(name = "student_id") val studentId: String,
    @Json(name = "student_name") val studentName: String,
    @Json(name = "teacher_id") val teacherId: String,
    @Json(name = "teacher_name") val teacherName: String,
    @Json(name = "teacher_username") val teacherUsername: String,
    @Json(name = "scan_date") val scanDate: String,
    @Json(name = "scan_time") val scanTime: String,
    val timezone: String = "Africa/Lagos",
    val latitude: String,
    val longitude: String,
    val accuracy: String,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "scan_mode") val scanMode: String = "arrival",
    @Json(name = "force_departure") val forceDeparture: Int = 0,
    val location: String = "Unknown Location"
)
