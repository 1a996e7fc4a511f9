package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Single record sent during sync */
@JsonClass(generateAdapter = true)
data class SyncRecordRequest(
    @Json(name = "scan_id")         val scanId: String,
    @Json(name = "student_ref")     val studentRef: String,
    @Json(name = "latitude")        val latitude: String,
    @Json(name = "longitude")       val longitude: String,
    @Json(name = "accuracy")        val accuracy: String,
    @Json(name = "device_id")       val deviceId: String,
    @Json(name = "attendance_date") val attendanceDate: String,
    @Json(name = "attendance_time") val attendanceTime: String,
    @Json(name = "attendance_type") val attendanceType: String = "IN",
    val session: String                           = "MORNING",
    @Json(name = "arrival_time")   val arrivalTime:   String?     = null,
    @Json(name = "departure_time") val departureTime: String?     = null,
    @Json(name = "scan_mode")      val scanMode: String            = "arrival",
    @Json(name = "force_departure") val forceDeparture: Int       = 0,
    val location: String                           = "Unknown Location"
)
