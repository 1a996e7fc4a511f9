/*
 * Holds a server reply with a required message and optional success and status.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePasswordResponse(
    val success: Boolean? = null,
    val status: ServerStatus? = null,
    val message: String
)
