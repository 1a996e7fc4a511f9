/*
 * Top-level reply to a settings update: status, optional message, optional counts.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateSettingsResponse(
    val status: ServerStatus,
    val message: String?,
    val data: UpdateSettingsResponseData?
)
