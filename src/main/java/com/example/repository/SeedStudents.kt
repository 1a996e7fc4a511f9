/*
 * Inserts the given students one at a time through the DAO, in list order.
 */
package com.example.repository

import com.example.data.StudentDao
import com.example.data.StudentEntity

internal suspend fun insertAllStudents(
    students: List<StudentEntity>,
    sDao: StudentDao,
) {
    for (student in students) {
        sDao.insertStudent(student)
    }
}
