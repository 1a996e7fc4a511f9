/*
 * Reports whether the student table has no rows, using the DAO's count.
 */
package com.example.repository

import com.example.data.StudentDao

internal suspend fun isStudentTableEmpty(
    sDao: StudentDao,
): Boolean = sDao.getStudentCount() == 0
