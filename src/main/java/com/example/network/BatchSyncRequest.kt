/*
 * Wraps sync records into one JSON object under a records key.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BatchSyncRequest(
    val records: List<SyncRecordRequest>
)
