/*
 * Holds one attendance scan per row, with the student, the teacher, the position fix, the date and
 * time strings, and the sync status that the DAO queries filter on.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leave id at 0 when inserting so that Room generates it.
 */
@Entity(tableName = "attendance")
data class AttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val scanId: String = "",
    val studentId: String,
    val studentRef: String,
    val studentName: String,
    val teacherId: String,
    val teacherName: String,
    val teacherUsername: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double,
    val scanDate: String,
    val scanTime: String,
    val syncStatus: String,
    val deviceId: String,
    val createdAt: String = "",

    // Tracking parameters
    val isArrival: Boolean = true,
    val scanMode: String = "arrival",
    val forceDeparture: Int = 0,
    val timestamp: Long = 0L,
    val location: String = "Unknown Location"
)
