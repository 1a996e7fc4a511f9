/*
 * Declares the Retrofit endpoints of the attendance server as suspend functions, each returning
 * the parsed response body. Every call except login sends the caller's token verbatim as the
 * Authorization header, so any scheme prefix must already be part of that string.
 */
package com.example.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface StudentAttendanceApi {

    /**
     * This is the only endpoint sent without an Authorization header.
     */
    @POST("login.php")
    suspend fun login(
        @Body request: LoginRequest
    ): LoginResponse

    @POST("register.php")
    suspend fun registerUser(
        @Header("Authorization") token: String,
        @Body request: RegisterUserRequest
    ): RegisterUserResponse

    @POST("student.php")
    suspend fun registerStudent(
        @Header("Authorization") token: String,
        @Body request: RegisterStudentRequest
    ): RegisterStudentResponse

    @GET("student.php")
    suspend fun getStudents(
        @Header("Authorization") token: String
    ): List<StudentResponse>

    @POST("scan.php")
    suspend fun scanAttendance(
        @Header("Authorization") token: String,
        @Body request: ScanRequest
    ): ScanResponse

    /**
     * When teacherUsername is null, Retrofit leaves the teacher_username query parameter out of
     * the request entirely.
     */
    @GET("attendance.php")
    suspend fun getAttendanceHistory(
        @Header("Authorization") token: String,
        @Query("teacher_username") teacherUsername: String? = null
    ): List<AttendanceRecordResponse>

    @POST("change_password.php")
    suspend fun changePassword(
        @Header("Authorization") token: String,
        @Body request: ChangePasswordRequest
    ): ChangePasswordResponse

    @POST("logout.php")
    suspend fun logout(
        @Header("Authorization") token: String
    ): ScanResponse

    /**
     * Sends all records in one BatchSyncRequest body rather than making one scanAttendance call
     * for each.
     */
    @POST("sync.php")
    suspend fun syncAttendance(
        @Header("Authorization") token: String,
        @Body requests: BatchSyncRequest
    ): SyncResponse

    @GET("dashboard.php")
    suspend fun getDashboardMetrics(
        @Header("Authorization") token: String
    ): DashboardResponse

    @GET("report.php")
    suspend fun getReport(
        @Header("Authorization") token: String
    ): ReportResponse

    @GET("settings.php")
    suspend fun getSettings(
        @Header("Authorization") token: String
    ): SettingsResponse

    /**
     * Every setting value travels as a string, so a number such as 1440 is sent as "1440"; the
     * keys are whatever the caller puts in the map.
     */
    @POST("update_settings.php")
    suspend fun updateSettings(
        @Header("Authorization") token: String,
        @Body request: Map<String, String>
    ): UpdateSettingsResponse
}
