/*
 * Wraps a server status with a message and dashboard data, both optional and null by default.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DashboardResponse(
    val status: ServerStatus,
    val message: String? = null,
    val data: DashboardData? = null
)
