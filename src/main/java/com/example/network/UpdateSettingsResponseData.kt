/*
 * Holds two optional integers, updated and failed, read from the reply's data key.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateSettingsResponseData(
    val updated: Int?,
    val failed: Int?
)
