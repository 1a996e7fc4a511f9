/*
 * Records one QR attendance scan. It checks the scanned reference and the location, looks up the
 * student, and stamps the scan with a date and time in the Lagos zone. It decides between arrival
 * and departure from the stored toggle mode, which resets to ARRIVAL on each new day. Today's
 * earlier scans for the same student drive two checks: a repeat scan of the same mode within three
 * minutes is rejected, and a departure with no arrival, or one sooner than the minimum duration
 * after arrival, gets forceDeparture set. The code then reverse-geocodes the coordinates, inserts
 * a PENDING row, asks for an immediate sync and returns the saved row with its mode.
 */
package com.example.repository

import android.util.Log
import com.example.data.AttendanceEntity
import java.util.UUID

suspend fun AttendanceRepository.processScannedQR(
        qrContent: String,
        gpsRequired: Boolean,
        latitude: Double,
        longitude: Double,
        accuracy: Double,
        deviceId: String
): Result<ProcessScanResult> {
        val studentRef = qrContent.trim()
        // Surrounding whitespace is dropped first, so a blank or whitespace-only QR fails here.
        // The trimmed value is the key for every lookup and for the stored row.
        if (studentRef.isEmpty()) return Result.failure(Exception("Invalid QR Code"))

        // Only the exact pair 0.0, 0.0 counts as a missing location; any other coordinates pass.
        if (gpsRequired && latitude == 0.0 && longitude == 0.0) {
                return Result.failure(Exception("Location is required before attendance can be recorded"))
        }

        val student = studentDao.getStudentByRef(studentRef)
        // An unknown reference does not fail the scan; the row is saved with an empty studentId
        // and a name built from the reference, e.g. "Student (ABC12)".
        val studentId = student?.id?.toString() ?: ""
        val studentName = student?.studentName ?: "Student ($studentRef)"

        // All three formatters share one zone, so today, scanTime and createdAt agree, and sdfFull
        // can parse a stored createdAt back below.
        val lagosTz = java.util.TimeZone.getTimeZone("Africa/Lagos")
        val sdfDate =
                java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).apply {
                        timeZone = lagosTz
                }
        val sdfTime =
                java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault()).apply {
                        timeZone = lagosTz
                }
        val sdfFull =
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                        .apply { timeZone = lagosTz }

        val now = java.util.Date()
        val today = sdfDate.format(now)
        val scanTime = sdfTime.format(now)
        val scannedAtStr = sdfFull.format(now)

        // Reset toggle to ARRIVAL automatically on a new calendar day
        if (prefManager.lastActiveDate != today) {
                prefManager.scanMode = "ARRIVAL"
                prefManager.lastActiveDate = today
        }

        // Uppercasing makes the stored mode case-insensitive; any value other than ARRIVAL is
        // treated as departure.
        val currentToggleMode = prefManager.scanMode.uppercase()
        val isArrival = currentToggleMode == "ARRIVAL"
        val scanModeStr = if (isArrival) "arrival" else "departure"

        val todayScans = attendanceDao.getTodayAttendanceForStudent(studentRef, today)
        val latestScanForMode =
                if (isArrival) {
                        // Either field marks a row as an arrival, so rows with only isArrival or
                        // only scanMode set both count; findLast takes the last match in the order
                        // the DAO returns.
                        todayScans.findLast { it.scanMode == "arrival" || it.isArrival }
                } else {
                        todayScans.findLast {
                                // Departure matches any row that neither field marks as an
                                // arrival.
                                it.scanMode == "departure" || !(it.isArrival || it.scanMode == "arrival")
                        }
                }

        // Check for duplicate scans within 3 minutes (180,000 ms)
        if (latestScanForMode != null) {
                var isDuplicate = false
                try {
                        // Rows without a positive timestamp fall back to parsing createdAt; if
                        // parsing throws, the catch logs it and the scan is not treated as a
                        // duplicate.
                        val lastTimeMs = if (latestScanForMode.timestamp > 0) {
                                latestScanForMode.timestamp
                        } else {
                                sdfFull.parse(latestScanForMode.createdAt)?.time ?: 0L
                        }
                        val diffMin = now.time - lastTimeMs
                        // Verify diffMin is non-negative and less than 3 minutes (180000 ms)
                        if (diffMin >= 0 && diffMin < 3 * 60 * 1000) {
                                isDuplicate = true
                        }
                } catch (e: Exception) {
                        Log.e("Repository", "Error calculating scan time difference", e)
                }
                if (isDuplicate) {
                        return Result.failure(Exception("Attendance already recorded"))
                }
        }

        var forceDeparture = 0
        if (!isArrival) {
                // The departure is measured against the latest arrival of the day.
                val arrivalRecord =
                        todayScans.findLast { it.scanMode == "arrival" || it.isArrival }
                val minDuration = prefManager.minimumAttendanceDuration
                if (arrivalRecord != null) {
                        // Hours since arrival; stays 0 if the arrival time cannot be determined
                        var hoursDiff = 0.0
                        try {
                                var arrivalMs = arrivalRecord.timestamp
                                if (arrivalMs <= 0) {
                                        arrivalMs = sdfFull.parse(arrivalRecord.createdAt)?.time ?: 0L
                                }
                                val nowMs = now.time
                                // Example: arrival at 08:00 and departure at 11:30 give 3.5 hours;
                                // with a minimum of 4 the row gets forceDeparture = 1.
                                hoursDiff = (nowMs - arrivalMs).toDouble() / (1000.0 * 60.0 * 60.0)
                        } catch (e: Exception) {}

                        if (hoursDiff < minDuration) {
                                forceDeparture = 1
                        }
                } else {
                        // No arrival scan exists
                        forceDeparture = 1
                }
        }

        val teacherId = prefManager.userId.toString()
        val teacherName = prefManager.userName ?: "Teacher"
        val teacherUsername = prefManager.username ?: "teacher"

        // Resolve reverse geocoded human-readable address
        var humanAddress = "Unknown Location"
        // Any geocoder exception or empty result leaves "Unknown Location", so the address lookup
        // never stops the row from being saved.
        try {
                val geocoder = android.location.Geocoder(context, java.util.Locale.getDefault())
                val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                if (!addresses.isNullOrEmpty()) {
                        val addressObj = addresses[0]
                        val lines = mutableListOf<String>()
                        // maxAddressLineIndex is inclusive, so every address line is collected
                        // before joining with ", ".
                        for (i in 0..addressObj.maxAddressLineIndex) {
                                lines.add(addressObj.getAddressLine(i))
                        }
                        if (lines.isNotEmpty()) {
                                humanAddress = lines.joinToString(", ")
                        }
                }
        } catch (e: Exception) {
                Log.e("Repository", "Geocoder resolution failed", e)
                humanAddress = "Unknown Location"
        }

        // Status PENDING is what the sync picks up; scanId is a fresh random UUID per scan, while
        // the DAO supplies the numeric id.
        val attendance =
                AttendanceEntity(
                        scanId = UUID.randomUUID().toString(),
                        studentId = studentId,
                        studentRef = studentRef,
                        studentName = studentName,
                        teacherId = teacherId,
                        teacherName = teacherName,
                        teacherUsername = teacherUsername,
                        latitude = latitude,
                        longitude = longitude,
                        accuracy = accuracy,
                        scanDate = today,
                        scanTime = scanTime,
                        syncStatus = "PENDING",
                        deviceId = deviceId,
                        createdAt = scannedAtStr,
                        isArrival = isArrival,
                        scanMode = scanModeStr,
                        forceDeparture = forceDeparture,
                        timestamp = now.time,
                        location = humanAddress
                )
        val newId = attendanceDao.insertAttendance(attendance)
        // Only the returned copy carries the database id; the entity passed to insert keeps its
        // default.
        val savedAttendance = attendance.copy(id = newId.toInt())

        // Trigger an immediate sync
        triggerImmediateSync()
        // isArrival is returned so the caller knows which mode this scan was recorded under.
        return Result.success(ProcessScanResult(savedAttendance, isArrival))
}
