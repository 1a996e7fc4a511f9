/*
 * Holds a plain reply of status and optional message, as scan.php and logout.php send it.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScanResponse(
    val status: ServerStatus,
    val message: String? = null
)
