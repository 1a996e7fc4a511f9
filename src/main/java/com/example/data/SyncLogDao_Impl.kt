/*
 * Implements SyncLogDao against a RoomDatabase. Writes go through one prepared insert adapter. The
 * read is a Room flow that re-runs its select whenever sync_logs changes, and the delete is a
 * single statement. Both writes run through performSuspending as non-read-only operations, so
 * callers suspend instead of blocking. The database and the adapter are set once in init and
 * shared by every call.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
class SyncLogDao_Impl(
  __db: RoomDatabase,
) : SyncLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSyncLogEntity: EntityInsertAdapter<SyncLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSyncLogEntity = object : EntityInsertAdapter<SyncLogEntity>() {
      // nullif(?, 0) turns the default id of 0 into NULL so SQLite assigns a new rowid. A nonzero
      // id replaces the row already holding that id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sync_logs` (`id`,`attendance_id`,`sync_status`,`response`,`synced_at`) VALUES (nullif(?, 0),?,?,?,?)"

      // Bind positions must follow the column order in the query text; changing one without the
      // other misassigns values.
      protected override fun bind(statement: SQLiteStatement, entity: SyncLogEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.attendanceId.toLong())
        statement.bindText(3, entity.syncStatus)
        statement.bindText(4, entity.response)
        statement.bindText(5, entity.syncedAt)
      }
    }
  }

  public override suspend fun insertSyncLog(log: SyncLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSyncLogEntity.insert(_connection, log)
  }

  public override fun getAllSyncLogsFlow(): Flow<List<SyncLogEntity>> {
    val _sql: String = "SELECT * FROM sync_logs ORDER BY id DESC"
    // The table list tells Room which changes re-run this block, and each re-run emits a fresh
    // list.
    return createFlow(__db, false, arrayOf("sync_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are located by name once per run, so the column order of SELECT * does not
        // matter; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAttendanceId: Int = getColumnIndexOrThrow(_stmt, "attendance_id")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfResponse: Int = getColumnIndexOrThrow(_stmt, "response")
        val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "synced_at")
        val _result: MutableList<SyncLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SyncLogEntity
          val _tmpId: Int
          // Values are read as Long and narrowed to Int to match the entity fields.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAttendanceId: Int
          _tmpAttendanceId = _stmt.getLong(_columnIndexOfAttendanceId).toInt()
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpResponse: String
          _tmpResponse = _stmt.getText(_columnIndexOfResponse)
          val _tmpSyncedAt: String
          _tmpSyncedAt = _stmt.getText(_columnIndexOfSyncedAt)
          _item = SyncLogEntity(_tmpId,_tmpAttendanceId,_tmpSyncStatus,_tmpResponse,_tmpSyncedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAllSyncLogs(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_logs"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are needed because every field is an Int or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
