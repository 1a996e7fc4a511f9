/*
 * Carries one attendance scan as JSON sends it, mapping snake_case keys onto Kotlin properties;
 * coordinates and accuracy stay strings, so callers must parse them.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No property has a default, so a record missing any key is rejected.
 */
@JsonClass(generateAdapter = true)
data class AttendanceRecordResponse(
    val id: Int,
    @Json(name = "student_ref") val studentRef: String,
    @Json(name = "student_id") val studentId: String,
    @Json(name = "student_name") val studentName: String,
    @Json(name = "teacher_id") val teacherId: String,
    @Json(name = "teacher_name") val teacherName: String,
    @Json(name = "teacher_username") val teacherUsername: String,
    @Json(name = "scan_date") val scanDate: String,
    @Json(name = "scan_time") val scanTime: String,
    val latitude: String,
    val longitude: String,
    val accuracy: String
)
