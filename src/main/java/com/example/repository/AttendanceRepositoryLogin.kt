/*
 * Extends AttendanceRepository with a login that trims the credentials and calls the configured
 * API. On an accepted reply it stores the token and user details in preferences, then saves a
 * local user row with a hashed password. Failures are returned as Result.failure, not thrown.
 */
package com.example.repository

import android.util.Log

import com.example.data.UserEntity
import com.example.network.LoginRequest
import com.example.network.UserResponse

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun AttendanceRepository.login(usernameInput: String, passwordInput: String): Result<UserResponse> {
    val username = usernameInput.trim()
    val password = passwordInput.trim()

    val currentApi = apiManager.getApi()
    // Without a configured API no request is sent, and the user is asked to set a Base URL.
    if (currentApi == null) {
        return Result.failure(Exception("API configuration is missing. Please set a valid Base URL in Settings first."))
    }

    return try {
        val request = LoginRequest(username, password)
        val response = currentApi.login(request)
        
        // A reply that says success = false is a refusal, whatever its status word.
        if (response.success == false || !response.status.isSuccess && response.success != true) {
            val actualMsg = response.message?.trim()
            // The missing-token message is reworded as an expired session, other messages pass
            // through, and a null message becomes a generic failure.
            val msg = if (actualMsg == "Authorization token missing") "Session expired. Please login again." else response.message ?: "Authentication failed"
            return Result.failure(Exception(msg))
        }
        
        // A missing token or user falls back to a placeholder token and a user with id 1 and role
        // Teacher, built from the trimmed username.
        val token = response.finalToken ?: "session_active"
        val userResp = response.finalUser ?: UserResponse(1, username, "Teacher", "Active", username)

        // Save session details to preferences
        prefManager.jwtToken = token
        prefManager.userId = userResp.id
        prefManager.username = userResp.username
        prefManager.userRole = userResp.role
        prefManager.userName = userResp.name ?: userResp.username

        // Save locally, with only a hash of the password
        val userEntity = UserEntity(
            id = userResp.id,
            username = userResp.username,
            password = hashPassword(password),
            role = userResp.role,
            status = userResp.status ?: "Active",
            createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        )
        userDao.insertUser(userEntity)

        Result.success(userResp)
    } catch (e: Exception) {
        Log.e("Repository", "API Login failed", e)
        // Exceptions from the call or from saving are logged, then mapped by translateException
        // with a default message.
        Result.failure(translateException(e, "Unknown login error"))
    }
}
