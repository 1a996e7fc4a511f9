/*
 * Implements UserDao on a Room database by mapping the eight columns of the users table to and
 * from UserEntity. Writes go through two adapters built once in init: one does an
 * insert-or-replace and the other an update keyed on id, each binding fields in the same order as
 * its SQL. Reads prepare a statement, find each column index by name, and step through rows to
 * build entities, closing the statement in a finally block. Suspending methods run on a connection
 * supplied by performSuspending, while getAllUsersFlow wraps the listing query in a Flow that
 * re-runs when the users table changes.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every call uses the one RoomDatabase passed in. The two write adapters are created once in init
 * and reused for every insert and update.
 */
@Suppress("UNCHECKED_CAST", "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "NAME_SHADOWING")
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  /**
   * Source of every connection used here; it is assigned once in init and never replaced.
   */
  private val db: RoomDatabase

  /**
   * Binds a UserEntity into the insert-or-replace statement; only insertUser uses it.
   */
  private val insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>

  /**
   * Binds a UserEntity into the update keyed on id; only updateUser uses it.
   */
  private val updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity>
  init {
    this.db = __db
    this.insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so the database picks the key. Under OR
      // REPLACE, a row that collides on id or on the unique username is removed and this one is
      // written in its place.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `users` (`id`,`username`,`password`,`role`,`status`,`created_at`,`phone`,`email`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Parameter indexes start at 1 and follow the column list in the SQL above.
      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.username)
        statement.bindText(3, entity.password)
        statement.bindText(4, entity.role)
        statement.bindText(5, entity.status)
        statement.bindText(6, entity.createdAt)
        statement.bindText(7, entity.phone)
        statement.bindText(8, entity.email)
      }
    }
    this.updateAdapterOfUserEntity = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
      // OR ABORT makes a constraint violation, such as a username already taken by another row,
      // fail the statement. An entity whose id has no row changes nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `users` SET `id` = ?,`username` = ?,`password` = ?,`role` = ?,`status` = ?,`created_at` = ?,`phone` = ?,`email` = ? WHERE `id` = ?"

      // Indexes 1 to 8 mirror the SET list, and the same id is bound again at 9 for the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.username)
        statement.bindText(3, entity.password)
        statement.bindText(4, entity.role)
        statement.bindText(5, entity.status)
        statement.bindText(6, entity.createdAt)
        statement.bindText(7, entity.phone)
        statement.bindText(8, entity.email)
        statement.bindLong(9, entity.id.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the rowid of the written row; for an entity
   * whose id was 0 that is the newly assigned key.
   */
  public override suspend fun insertUser(user: UserEntity): Long = performSuspending(db, false,
      true) { _connection ->
    val _result: Long = insertAdapterOfUserEntity.insertAndReturnId(_connection, user)
    _result
  }

  /**
   * The changed-row count from handle is dropped, so an id with no row goes unreported.
   */
  public override suspend fun updateUser(user: UserEntity): Unit = performSuspending(db, false,
      true) { _connection ->
    updateAdapterOfUserEntity.handle(_connection, user)
  }

  /**
   * Nothing runs until the Flow is collected; createFlow then re-runs the block after each write
   * to users and emits a fresh list, lowest id first.
   */
  public override fun getAllUsersFlow(): Flow<List<UserEntity>> {
    val _sql: String = "SELECT * FROM users ORDER BY id ASC"
    return createFlow(db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name; a column absent from the result throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        // An empty table produces an empty list, never null.
        val _result: MutableList<UserEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          // Positional arguments, in UserEntity's constructor order.
          _item =
              UserEntity(_tmpId,_tmpUsername,_tmpPassword,_tmpRole,_tmpStatus,_tmpCreatedAt,_tmpPhone,_tmpEmail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs read-only and outside a transaction. The username is unique, so at most one row matches;
   * if none does, the result is null.
   */
  public override suspend fun getUserByUsername(username: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE username = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, username)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _result: UserEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          _result =
              UserEntity(_tmpId,_tmpUsername,_tmpPassword,_tmpRole,_tmpStatus,_tmpCreatedAt,_tmpPhone,_tmpEmail)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write inside a transaction. An id with no matching row deletes nothing and raises no
   * error.
   */
  public override suspend fun deleteUserById(id: Int): Unit {
    val _sql: String = "DELETE FROM users WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // A single step executes the DELETE, which returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields one row, so the else branch only guards against a missing row.
   */
  public override suspend fun getUserCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM users"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is empty because every column maps directly to an Int or a String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
