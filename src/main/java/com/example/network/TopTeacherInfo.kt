/*
 * Describes a teacher and a scan total; every field has a default, so an empty JSON object still
 * decodes.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopTeacherInfo(
    @Json(name = "teacher_id") val teacherId: Int = 0,
    @Json(name = "teacher_name") val teacherName: String = "",
    @Json(name = "total_scans") val totalScans: Int = 0
)
