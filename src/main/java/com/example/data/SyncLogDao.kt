/*
 * Declares Room access to sync_logs: log entries can be added or replaced, watched newest first,
 * and wiped in one call.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSyncLog(log: SyncLogEntity)

    @Query("SELECT * FROM sync_logs ORDER BY id DESC")
    fun getAllSyncLogsFlow(): Flow<List<SyncLogEntity>>

    @Query("DELETE FROM sync_logs")
    suspend fun clearAllSyncLogs()
}
