/*
 * Holds one user account, with defaults for id, status, timestamps and contact fields.
 */
package com.example.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "users", indices = [Index(value = ["username"], unique = true)])
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val username: String,
    val password: String,
    val role: String,
    val status: String = "Active",
    @ColumnInfo(name = "created_at") val createdAt: String = "",
    val phone: String = "",
    val email: String = ""
)
