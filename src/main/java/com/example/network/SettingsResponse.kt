/*
 * Wraps the settings reply: required status, optional message and settings payload.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SettingsResponse(
    val status: ServerStatus,
    val message: String?,
    val data: SettingsData?
)
