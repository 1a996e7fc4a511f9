/*
 * Holds a user registration reply; success and the user_id key may be absent and then stay null.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterUserResponse(
    val status:  ServerStatus,
    val message: String,
    val success: Boolean? = null,
    @Json(name = "user_id") val userId: Int? = null
)
