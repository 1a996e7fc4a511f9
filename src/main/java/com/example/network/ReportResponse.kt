/*
 * Attendance report with status, student counts and percentage; generateAdapter = false means
 * Moshi makes no adapter class for it.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ReportResponse(
    val status: ServerStatus,
    val totalStudents: Int,
    val presentStudents: Int,
    val absentStudents: Int,
    val attendancePercentage: Double,
    val message: String? = null
)
