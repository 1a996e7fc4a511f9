/*
 * Room data access for the attendance table. The Flow queries re-emit when the table changes, and
 * the suspend queries do one-shot reads, counts and writes keyed by id, studentRef and scanDate.
 * Sync works as a queue: getPendingAttendance reads rows whose syncStatus is 'pending', and each
 * row is then marked by id through markAsSynced or updateSyncStatus.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceDao {
    /**
     * Newest first, because id is assigned in increasing order on insert.
     */
    @Query("SELECT * FROM attendance ORDER BY id DESC")
    fun getAllAttendanceFlow(): Flow<List<AttendanceEntity>>

    @Query("SELECT * FROM attendance WHERE teacherUsername = :username ORDER BY id DESC")
    fun getAttendanceByTeacherFlow(username: String): Flow<List<AttendanceEntity>>

    /**
     * Ascending id hands pending rows over oldest first, and the status is matched as the exact
     * lowercase literal 'pending'.
     */
    @Query("SELECT * FROM attendance WHERE syncStatus = 'pending' ORDER BY id ASC")
    suspend fun getPendingAttendance(): List<AttendanceEntity>

    /** Like getPendingAttendance, but as a Flow that re-emits whenever the table changes. */
    @Query("SELECT * FROM attendance WHERE syncStatus = 'pending' ORDER BY id ASC")
    fun getAllPendingAttendance(): Flow<List<AttendanceEntity>>

    /**
     * A row whose id is 0 gets a generated id, which is returned. A row with an existing id
     * replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttendance(attendance: AttendanceEntity): Long

    @Update
    suspend fun updateAttendance(attendance: AttendanceEntity)

    /**
     * Any string can be stored here, but only the literals 'pending' and 'synced' are read by
     * other queries. An id with no row changes nothing.
     */
    @Query("UPDATE attendance SET syncStatus = :status WHERE id = :id")
    suspend fun updateSyncStatus(id: Int, status: String)

    @Query("DELETE FROM attendance")
    suspend fun clearAllAttendance()

    @Query("DELETE FROM attendance WHERE id = :id")
    suspend fun deleteAttendanceById(id: Int)

    /**
     * Counts rows, not students, so two scans by one student on the date count as 2.
     */
    @Query("SELECT COUNT(*) FROM attendance WHERE scanDate = :date")
    suspend fun getPresentCountOnDate(date: String): Int

    /**
     * 0 means the student has no scan on that date.
     */
    @Query("SELECT COUNT(*) FROM attendance WHERE scanDate = :date AND studentRef = :studentRef")
    suspend fun getAttendanceCountForStudentOnDate(studentRef: String, date: String): Int

    /**
     * Returns null when the student has no rows at all.
     */
    @Query("SELECT * FROM attendance WHERE studentRef = :studentRef ORDER BY id DESC LIMIT 1")
    suspend fun getLatestAttendanceForStudent(studentRef: String): AttendanceEntity?

    @Query("SELECT * FROM attendance WHERE studentRef = :studentRef AND scanDate = :date ORDER BY scanTime ASC")
    suspend fun getAttendanceForStudentOnDate(studentRef: String, date: String): AttendanceEntity?

    @Query("SELECT * FROM attendance WHERE studentRef = :studentRef AND scanDate = :date ORDER BY id ASC")
    suspend fun getTodayAttendanceForStudent(studentRef: String, date: String): List<AttendanceEntity>

    /**
     * scanDate and scanTime are strings, so matching and ordering follow exact text comparison.
     */
    @Query("SELECT * FROM attendance WHERE scanDate = :date ORDER BY scanTime DESC")
    suspend fun getAttendanceOnDate(date: String): List<AttendanceEntity>

    /**
     * Counts every row, whatever its sync status or date.
     */
    @Query("SELECT COUNT(*) FROM attendance")
    suspend fun getTotalAttendanceCount(): Int

    @Query("UPDATE attendance SET syncStatus = 'synced' WHERE id = :id")
    suspend fun markAsSynced(id: Int)

    /**
     * Emits a new count whenever the table changes, such as after markAsSynced.
     */
    @Query("SELECT COUNT(*) FROM attendance WHERE syncStatus = 'pending'")
    fun getPendingCountFlow(): Flow<Int>
}
