/*
 * Declares the Room database over five entity tables at schema version 8, exposes one DAO per
 * table, and caches a built instance in INSTANCE that getDatabase returns.
 */
package com.example.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [UserEntity::class, StudentEntity::class, AttendanceEntity::class, RoleEntity::class, SyncLogEntity::class], version = 8, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun studentDao(): StudentDao
    abstract fun attendanceDao(): AttendanceDao
    abstract fun roleDao(): RoleDao
    abstract fun syncLogDao(): SyncLogDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Builds with the application context so the cached database holds no Activity; with the
         * destructive fallback, a version change that lacks a migration drops and recreates all
         * tables, losing their rows.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // A thread that waited here finds the instance the first one built.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "student_attendance_db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
