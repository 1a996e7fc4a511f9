/*
 * The nested data object of a login reply, holding the token and user when the server sends them
 * there; both may be absent and stay null.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponseData(
    val token: String? = null,
    val user: UserResponse? = null
)
