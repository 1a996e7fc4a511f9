/*
 * Holds one student record from the server, with Moshi mapping its snake_case JSON names onto
 * Kotlin properties. Only id, student_ref, class and department are required; every other field
 * defaults to null. Two computed properties choose a display name and a QR value by fallback.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudentResponse(
    val id: Int,
    @Json(name = "student_ref") val studentRef: String,
    @Json(name = "student_name") val studentName: String? = null,
    @Json(name = "fullname") val fullname: String? = null,
    @Json(name = "class") val className: String,
    val department: String,
    @Json(name = "parent_name") val parentName: String? = null,
    @Json(name = "parent_phone") val parentPhone: String? = null,
    @Json(name = "whatsapp_number") val whatsappNumber: String? = null,
    val address: String? = null,
    @Json(name = "emergency_contact_name") val emergencyContactName: String? = null,
    @Json(name = "emergency_contact_phone") val emergencyContactPhone: String? = null,
    val photo: String? = null,
    @Json(name = "qr_code") val qrCode: String? = null,
    @Json(name = "qr_path") val qrPath: String? = null,
    val status: String? = null,
    @Json(name = "created_at") val createdAt: String? = null
) {
    /**
     * Prefers student_name, then fullname, and falls back to "Unknown Student" only when both are
     * null, so it never returns null; an empty string is returned unchanged.
     */
    val actualStudentName: String
        get() = studentName ?: fullname ?: "Unknown Student"

    /**
     * Uses studentRef whenever qr_code is absent or null, e.g. qrCode null with studentRef "S1"
     * gives "S1".
     */
    val actualQrCode: String
        get() = qrCode ?: studentRef
}
