/*
 * Holds a login reply. The token and user may come at the top level or inside data, so finalToken
 * and finalUser take the top-level value first and the nested one otherwise.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    val status: ServerStatus,
    val message: String?,
    val success: Boolean? = null,
    val token: String? = null,
    val user: UserResponse? = null,
    val data: LoginResponseData? = null
) {
    val finalToken: String?
        get() = token ?: data?.token

    val finalUser: UserResponse?
        get() = user ?: data?.user
}
