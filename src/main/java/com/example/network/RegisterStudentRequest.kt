/*
 * Holds the fields of a student registration request; @Json maps properties to snake_case keys and
 * to class, and the defaulted properties may be omitted from input, which the adapter's bit mask
 * tracks.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterStudentRequest(
    val fullname: String,
    @Json(name = "class") val className: String,
    val department: String,
    @Json(name = "parent_name") val parentName: String,
    @Json(name = "parent_phone") val parentPhone: String,
    @Json(name = "whatsapp_number") val whatsappNumber: String = "",
    val address: String = "",
    @Json(name = "emergency_contact_name") val emergencyContactName: String = "",
    @Json(name = "emergency_contact_phone") val emergencyContactPhone: String = "",
    val photo: String? = null
)
