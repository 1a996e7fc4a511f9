/*
 * Room access to the students table. Lists are sorted by studentName, one student is found by
 * studentRef, and there are insert, update and delete operations.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface StudentDao {
    /**
     * Sorted by text order of studentName, the same as the Flow version below.
     */
    @Query("SELECT * FROM students ORDER BY studentName ASC")
    suspend fun getAllStudents(): List<StudentEntity>

    @Query("SELECT * FROM students ORDER BY studentName ASC")
    fun getAllStudentsFlow(): Flow<List<StudentEntity>>

    /**
     * LIMIT 1 returns one row even if several share the reference, and null if none do.
     */
    @Query("SELECT * FROM students WHERE studentRef = :ref LIMIT 1")
    suspend fun getStudentByRef(ref: String): StudentEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStudent(student: StudentEntity): Long

    @Update
    suspend fun updateStudent(student: StudentEntity)

    /**
     * Removes every student but leaves attendance rows, which keep their own studentRef copies.
     */
    @Query("DELETE FROM students")
    suspend fun clearAllStudents()

    @Query("DELETE FROM students WHERE id = :id")
    suspend fun deleteStudentById(id: Int)

    @Query("SELECT COUNT(*) FROM students")
    suspend fun getStudentCount(): Int
}
