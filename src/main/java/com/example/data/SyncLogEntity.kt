/*
 * Describes one sync_logs row: an attendance id with its sync status, response and time, all
 * stored as strings.
 */
package com.example.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index is not unique, so one attendance id can have many logs.
 */
@Entity(tableName = "sync_logs", indices = [Index(value = ["attendance_id"])])
data class SyncLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "attendance_id") val attendanceId: Int,
    @ColumnInfo(name = "sync_status") val syncStatus: String,
    @ColumnInfo(name = "response") val response: String,
    @ColumnInfo(name = "synced_at") val syncedAt: String
)
