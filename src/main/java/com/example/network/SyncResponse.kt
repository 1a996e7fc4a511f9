/*
 * Holds a sync reply: required status and message, plus optional synced IDs and counts.
 */
package com.example.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncResponse(
    val status: ServerStatus,
    val message: String,
    @Json(name = "synced_ids") val syncedIds: List<Int>? = null,
    val data: SyncResponseData? = null
)
