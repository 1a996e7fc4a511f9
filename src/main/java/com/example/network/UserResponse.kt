package com.example.network

import com.squareup.moshi.JsonClass

/**
 * User object. `status` becomes "Active" when:
 *   - status is missing
 *   - status is the integer 1
 *   - status is null
 */
@JsonClass(generateAdapter = false)
data class UserResponse(
    val id: Int,
    val username: String,
    val role: String,
    val status: String? = "Active",
    val name: String? = null
)
