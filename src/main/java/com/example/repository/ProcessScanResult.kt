/*
 * Pairs an attendance record with whether the scan counted as an arrival.
 */
package com.example.repository

import com.example.data.AttendanceEntity

data class ProcessScanResult(
    val attendance: AttendanceEntity,
    val isArrival: Boolean,
)
