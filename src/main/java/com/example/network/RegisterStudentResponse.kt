/*
 * Holds a student registration reply: status and message are required, while student_id,
 * student_ref, qr_code and photo may be absent and stay null.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterStudentResponse(
    val status:      ServerStatus,
    val message:     String,
    @Json(name = "student_id")  val studentId: Int?     = null,
    @Json(name = "student_ref") val studentRef: String? = null,
    @Json(name = "qr_code")     val qrCode: String?     = null,
    val photo: String?  = null
)
