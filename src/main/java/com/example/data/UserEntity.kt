/*
 * Holds one user account, with defaults for id, status, timestamps and contact fields.
 */
package com.example.data

data class UserEntity(
    val id: Int = 0,
    val username: String,
    val password: String,
    val role: String,
    val status: String = "Active",
    val createdAt: String = "",
    val phone: String = "",
    val email: String = ""
)
