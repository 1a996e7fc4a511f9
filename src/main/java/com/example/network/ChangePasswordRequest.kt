package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ---------- Auth Models ----------

@JsonClass(generateAdapter = true)
data class ChangePasswordRequest(
    @Json(name = "old_password") val oldPassword: String,
    @Json(name = "new_password") val newPassword: String,
    @Json(name = "confirm_password") val confirmPassword: String,
    @Json(name = "user_id") val userId: Int? = null,
    @Json(name = "username") val username: String? = null
)
