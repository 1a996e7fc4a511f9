/*
 * Sends a password change for the signed-in user on the IO dispatcher and returns the outcome as a
 * Result instead of throwing. changePassword gets the token and API client from its two
 * collaborators, builds the request and sends it. Any exception goes through translateException,
 * which picks a readable message by checking the HTTP error body first, then JSON-parse hints,
 * then authorization hints, then network causes.
 */
package com.example.repository

import android.util.Log
import com.example.data.PreferenceManager
import com.example.network.ChangePasswordRequest
import com.example.network.ChangePasswordResponse
import com.example.network.DynamicApiManager
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

// Changes the user's password through the network API and turns failures into readable exceptions.
class AttendanceRepository(
    private val prefManager: PreferenceManager,
    private val apiManager: DynamicApiManager
) {
    suspend fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String): Result<ChangePasswordResponse> = withContext(Dispatchers.IO) {
        val authToken = prefManager.getJwtToken()
        val api = apiManager.getApi()
        // The API is checked before the token, so when both are missing the failure reports
        // missing configuration.
        if (api == null) {
            return@withContext Result.failure(Exception("API configuration is missing."))
        }
        if (authToken == null) {
            return@withContext Result.failure(Exception("Active session is missing."))
        }

        // The try covers building the request as well as the call, so an exception from either
        // comes back as a failure Result.
        return@withContext try {
            val bearerToken = "Bearer $authToken"
            val requestDto = ChangePasswordRequest(
                oldPassword,
                newPassword,
                confirmPassword,
                prefManager.getUserId(),
                prefManager.getUsername()
            )
            val resp = api.changePassword(bearerToken, requestDto)
            Result.success(resp)
        } catch (e: Exception) {
            Log.e("Repository", "Failed to change password", e)
            Result.failure(translateException(e, "Failed to change password"))
        }
    }

    private fun translateException(e: Exception, defaultMsg: String): Exception {
        if (e is HttpException) {
            try {
                // Reading the error body happens inside the try, so a failed read is only logged
                // and control falls through to the message checks.
                val rawJson = e.response()?.errorBody()?.string()
                if (!rawJson.isNullOrEmpty()) {
                    // Pull a "message" or "error" string out of the server's JSON error body
                    val regex = Pattern.compile("\"(?:message|error)\"\\s*:\\s*\"([^\"]*)\"")
                    val matcher = regex.matcher(rawJson)
                    if (matcher.find()) {
                        // Group 1 is the quoted value, so {"error":"Wrong password"} yields "Wrong
                        // password". find returns the earliest match, so when both keys appear,
                        // whichever comes first in the body wins.
                        val msg = matcher.group(1)
                        if (!msg.isNullOrEmpty()) {
                            return Exception(msg)
                        }
                    }
                }
            } catch (parseEx: Exception) {
                Log.e("Repository", "Failed to parse error body", parseEx)
            }
        }

        val message = e.message ?: ""
        // This runs before the 401 check, so a JSON exception whose text mentions 401 still maps
        // to an unexpected response.
        if (message.contains("setLenient", true) || message.contains("malformed", true) || e.javaClass.simpleName.contains("Json", true)) {
            return Exception("Unexpected server response")
        }
        if (message.contains("401") || message.contains("unauthorized", true)) {
            return Exception("Please login again")
        }

        // ConnectException, SocketTimeoutException and UnknownHostException are all IOExceptions,
        // and the text checks also catch other types whose message mentions a host or timeout.
        if (e is ConnectException || 
            e is SocketTimeoutException || 
            e is UnknownHostException || 
            e is IOException ||
            message.contains("connect", true) || 
            message.contains("timeout", true) || 
            message.contains("dns", true) || 
            message.contains("host", true)) {
            return Exception("Unable to connect to server")
        }

        // defaultMsg is used only when the exception carries no message of its own.
        return Exception(e.localizedMessage ?: e.message ?: defaultMsg)
    }
}
