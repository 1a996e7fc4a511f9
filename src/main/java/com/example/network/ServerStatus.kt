/*
 * A reply's status word, such as "success" or "error". The JSON may carry it as a string, a boolean
 * or a number; ServerStatusJsonAdapter turns each into this value, and only "success" (any case)
 * counts as success.
 */
package com.example.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerStatus(val value: String) {
    val isSuccess: Boolean
        get() = value.equals("success", ignoreCase = true)
}
