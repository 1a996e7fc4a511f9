/*
 * Saves a student locally, then tries to register them on the server and, if accepted, rewrites
 * that same local row with server-issued values. The network is only reached after the local
 * insert has returned its id. Every exit returns success, so callers cannot tell a local-only save
 * from a synced one.
 */
package com.example.repository

import android.util.Log
import com.example.data.StudentEntity
import com.example.network.RegisterStudentRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException

/**
 * Registers a student and sends the data (including a base-64 encoded profile photo)
 * to the server.
 *
 * The student is always saved to the local database first. The server JWT is included
 * as a Bearer token. On a successful server response the local row is updated with the
 * server's student reference, QR code and photo. The result is always a success, even
 * when the remote registration fails.
 */
@Suppress("LongParameterList")
internal suspend fun AttendanceRepository.registerStudentRemotely(
    studentRef: String,
    studentName: String,
    className: String,
    department: String,
    qrCode: String,
    emergencyContactPhone: String,
    photoUrl: String,
    parentName: String,
    parentPhone: String,
    whatsappNumber: String,
    address: String,
    emergencyContactName: String,
    photoBase64: String?,
): Result<Boolean> {
    // Only the local emergencyContact column gets this fallback: with phone "" and parent phone
    // "0712", emergencyContact becomes "0712", while emergencyContactPhone and the request body
    // keep "".
    val effectiveEmergencyContact = emergencyContactPhone.ifEmpty { parentPhone }
    // The timestamp uses the device's default time zone and locale.
    val nowStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    val localStudent = StudentEntity(
        studentRef = studentRef,
        studentName = studentName,
        className = className,
        department = department,
        qrCode = qrCode,
        emergencyContact = effectiveEmergencyContact,
        photoUrl = photoUrl,
        createdAt = nowStr,
        parentName = parentName,
        parentPhone = parentPhone,
        whatsappNumber = whatsappNumber,
        address = address,
        emergencyContactName = emergencyContactName,
        emergencyContactPhone = emergencyContactPhone,
        status = "Active",
    )
    // The returned id is reused below, so the server-updated copy carries this row's id.
    val localId = studentDao.insertStudent(localStudent)

    val api = apiManager.getApi()
    val token = prefManager.jwtToken
    // Without a client or a token, the row keeps the caller's reference, QR code and photo URL.
    if (api == null || token == null) {
        return Result.success(true)
    }
    return try {
        val response = api.registerStudent(
            token = "Bearer $token",
            request = RegisterStudentRequest(
                fullname = studentName,
                className = className,
                department = department,
                parentName = parentName,
                parentPhone = parentPhone,
                whatsappNumber = whatsappNumber,
                address = address,
                emergencyContactName = emergencyContactName,
                emergencyContactPhone = emergencyContactPhone,
                photo = photoBase64,
            ),
        )
        if (response.status.isSuccess) {
            // The reference and QR code fall back only on null, so an empty server string replaces
            // the local value; the photo also falls back when it is empty.
            val serverStudentRef = response.studentRef ?: studentRef
            val serverQrCode = response.qrCode ?: qrCode
            val serverPhotoUrl = if (!response.photo.isNullOrEmpty()) response.photo else photoUrl
            // The copy keeps every other field from the first insert, including createdAt.
            studentDao.insertStudent(
                localStudent.copy(
                    id = localId.toInt(),
                    studentRef = serverStudentRef,
                    qrCode = serverQrCode,
                    photoUrl = serverPhotoUrl,
                ),
            )
        }
        Result.success(true)
    } catch (e: Exception) {
        // A cancellation goes on to the caller. Any other exception, from the call or from the
        // second insert, is logged and swallowed, and the first local row remains.
        if (e is CancellationException) throw e
        Log.e("Repository", "Remote student registration failed, saved locally", e)
        Result.success(true)
    }
}
