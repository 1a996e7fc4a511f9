/*
 * Carries optional synced, skipped and failed counts; each absent count stays null.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncResponseData(
    val synced: Int? = null,
    val skipped: Int? = null,
    val failed: Int? = null
)
