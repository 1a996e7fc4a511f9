/*
 * Carries six required strings sent to register a user, under same-named JSON keys.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterUserRequest(
    val fullname: String,
    val username: String,
    val email:    String,
    val phone:    String,
    val password: String,
    val role:     String
)
