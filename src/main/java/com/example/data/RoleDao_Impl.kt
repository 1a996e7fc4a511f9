/*
 * Implements RoleDao against a RoomDatabase. Writes go through one prepared insert adapter, and
 * the read is a one-off select of every roles row. Both run through performSuspending, the insert
 * as a write in a transaction and the read as a read-only call, so callers suspend instead of
 * blocking. The database and the adapter are set once in init and shared by every call.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
class RoleDao_Impl(
  __db: RoomDatabase,
) : RoleDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRoleEntity: EntityInsertAdapter<RoleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRoleEntity = object : EntityInsertAdapter<RoleEntity>() {
      // nullif(?, 0) turns the default id of 0 into NULL so SQLite assigns a new rowid. A nonzero
      // id replaces the row already holding that id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `roles` (`id`,`role_name`) VALUES (nullif(?, 0),?)"

      // Bind positions follow the column order in the query text.
      protected override fun bind(statement: SQLiteStatement, entity: RoleEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.roleName)
      }
    }
  }

  public override suspend fun insertRole(role: RoleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRoleEntity.insert(_connection, role)
  }

  public override suspend fun getAllRoles(): List<RoleEntity> {
    // No ORDER BY, so the row order is not fixed by the query.
    val _sql: String = "SELECT * FROM roles"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are located by name, so the column order of SELECT * does not matter; a missing
        // column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRoleName: Int = getColumnIndexOrThrow(_stmt, "role_name")
        val _result: MutableList<RoleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RoleEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpRoleName: String
          _tmpRoleName = _stmt.getText(_columnIndexOfRoleName)
          _item = RoleEntity(_tmpId,_tmpRoleName)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed because every field is an Int or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
