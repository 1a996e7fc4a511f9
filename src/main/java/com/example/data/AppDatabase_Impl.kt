/*
 * Implements AppDatabase for Room by supplying the open delegate that creates, drops and checks
 * the five tables, the invalidation tracker that watches them, and the DAO accessors. Room calls
 * createOpenDelegate when the file is opened. A fresh file goes through createAllTables, while an
 * existing one is compared column by column in onValidateSchema against the layout declared here.
 * The version and identity values given to the delegate must stay in step with the @Database
 * annotation and the CREATE statements, or opening fails validation. DAO objects are built lazily
 * on first request and then reused, each bound to this database.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("ktlint:standard:property-naming")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is created on first access and cached by lazy, whose default mode is synchronized, so
   * concurrent first calls still yield one instance; the getters at the end of the class read
   * these fields.
   */
  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _studentDao: Lazy<StudentDao> = lazy {
    StudentDao_Impl(this)
  }

  private val _attendanceDao: Lazy<AttendanceDao> = lazy {
    AttendanceDao_Impl(this)
  }

  private val _roleDao: Lazy<RoleDao> = lazy {
    RoleDao_Impl(this)
  }

  private val _syncLogDao: Lazy<SyncLogDao> = lazy {
    SyncLogDao_Impl(this)
  }

  /**
   * Room calls this when it opens the database, to learn how to create, drop and verify the
   * schema.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version and must match version = 8 on @Database; the two
    // strings are identity values that Room checks against the one stored in room_master_table to
    // detect a changed schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8,
        "246206eb5e7945fcaf343e43d28734a4", "45f697a4be15ba927f00c7a9fd616642") {
      // Runs for a new database file or after a destructive reset; IF NOT EXISTS keeps each
      // statement harmless if the table is already there.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `role` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` TEXT NOT NULL, `phone` TEXT NOT NULL, `email` TEXT NOT NULL)")
        // The unique index makes an insert of a second user with the same username fail, and
        // onValidateSchema expects exactly this index name.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_users_username` ON `users` (`username`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `students` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `student_ref` TEXT NOT NULL, `student_name` TEXT NOT NULL, `class` TEXT NOT NULL, `department` TEXT NOT NULL, `qr_code` TEXT NOT NULL, `emergency_contact` TEXT NOT NULL, `photo_url` TEXT NOT NULL, `created_at` TEXT NOT NULL, `parent_name` TEXT NOT NULL, `parent_phone` TEXT NOT NULL, `whatsapp_number` TEXT NOT NULL, `address` TEXT NOT NULL, `emergency_contact_name` TEXT NOT NULL, `emergency_contact_phone` TEXT NOT NULL, `qr_path` TEXT NOT NULL, `status` TEXT NOT NULL)")
        // The same rule applies to students: student_ref must be unique, and onValidateSchema
        // checks this index too.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_students_student_ref` ON `students` (`student_ref`)")
        // Attendance has no foreign key or index, so its student and teacher columns are not tied
        // to rows in students or users, and deleting those rows leaves attendance rows untouched.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attendance` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `scan_id` TEXT NOT NULL, `student_id` TEXT NOT NULL, `student_ref` TEXT NOT NULL, `student_name` TEXT NOT NULL, `teacher_id` TEXT NOT NULL, `teacher_name` TEXT NOT NULL, `teacher_username` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `scan_date` TEXT NOT NULL, `scan_time` TEXT NOT NULL, `sync_status` TEXT NOT NULL, `device_id` TEXT NOT NULL, `created_at` TEXT NOT NULL, `is_arrival` INTEGER NOT NULL, `scan_mode` TEXT NOT NULL, `force_departure` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `location` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `roles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `role_name` TEXT NOT NULL)")
        // sync_logs.attendance_id is a plain INTEGER with no foreign key to attendance.id, so
        // SQLite does not enforce that it names an existing attendance row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attendance_id` INTEGER NOT NULL, `sync_status` TEXT NOT NULL, `response` TEXT NOT NULL, `synced_at` TEXT NOT NULL)")
        // Stores the identity value in room_master_table so later opens can tell whether the file
        // matches this schema; the string must equal the identity passed to the delegate
        // constructor above.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '246206eb5e7945fcaf343e43d28734a4')")
      }

      // Room calls this when it resets the schema, for example through the destructive fallback;
      // it drops the five entity tables, and createAllTables then recreates them along with the
      // stored identity.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `students`")
        connection.execSQL("DROP TABLE IF EXISTS `attendance`")
        connection.execSQL("DROP TABLE IF EXISTS `roles`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_logs`")
      }

      // No extra work is needed after creation, because the schema declares no seed rows or
      // triggers.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on every open, so observers of these tables are notified
      // after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Clears full-text-search sync triggers before a migration; none of the tables here are
      // declared for full-text search.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // No post-migration step is needed, because the schema declares no FTS tables or views.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Compares the live schema against the expected layout one table at a time and returns at
      // the first mismatch, with a message giving the expected and found TableInfo; Room then
      // refuses to open the database rather than run queries against the wrong columns.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsUsers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column arguments are name, SQL type, NOT NULL flag, primary key position (1 for id, 0
        // for every other column), default value and origin; every column here is NOT NULL with no
        // default, matching the CREATE statement.
        _columnsUsers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("username", TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("password", TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesUsers: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Index arguments are name, unique flag, columns and sort orders; the name and column must
        // match what createAllTables made, or validation fails.
        _indicesUsers.add(TableInfo.Index("index_users_username", true, listOf("username"),
            listOf("ASC")))
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers,
            _indicesUsers)
        // Reads the actual columns, foreign keys and indexes of users from the open connection so
        // they can be compared with the expected description.
        val _existingUsers: TableInfo = TableInfo.Companion.read(connection, "users")
        // Any difference, such as a missing column, a changed type, a dropped NOT NULL or a
        // renamed index, makes the two TableInfo values unequal.
        if (!_infoUsers.equals(_existingUsers)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts, so the mismatch can be read from the resulting error.
          return RoomOpenDelegate.ValidationResult(false, """
              |users(com.example.data.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUsers + """
              |
              | Found:
              |""".trimMargin() + _existingUsers)
        }
        // Students go through the same check: seventeen columns with id as the sole primary key,
        // plus the unique student_ref index.
        val _columnsStudents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsStudents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("student_ref", TableInfo.Column("student_ref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("student_name", TableInfo.Column("student_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("class", TableInfo.Column("class", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("department", TableInfo.Column("department", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("qr_code", TableInfo.Column("qr_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("emergency_contact", TableInfo.Column("emergency_contact", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("photo_url", TableInfo.Column("photo_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("parent_name", TableInfo.Column("parent_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("parent_phone", TableInfo.Column("parent_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("whatsapp_number", TableInfo.Column("whatsapp_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("emergency_contact_name", TableInfo.Column("emergency_contact_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("emergency_contact_phone", TableInfo.Column("emergency_contact_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("qr_path", TableInfo.Column("qr_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudents.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStudents: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesStudents: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesStudents.add(TableInfo.Index("index_students_student_ref", true,
            listOf("student_ref"), listOf("ASC")))
        val _infoStudents: TableInfo = TableInfo("students", _columnsStudents, _foreignKeysStudents,
            _indicesStudents)
        val _existingStudents: TableInfo = TableInfo.Companion.read(connection, "students")
        if (!_infoStudents.equals(_existingStudents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |students(com.example.data.StudentEntity).
              | Expected:
              |""".trimMargin() + _infoStudents + """
              |
              | Found:
              |""".trimMargin() + _existingStudents)
        }
        // Attendance has twenty-one columns, with REAL for latitude, longitude and accuracy and
        // INTEGER for is_arrival, force_departure and timestamp; changing the type of any of these
        // columns changes its affinity and fails this check.
        val _columnsAttendance: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAttendance.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("scan_id", TableInfo.Column("scan_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("student_id", TableInfo.Column("student_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("student_ref", TableInfo.Column("student_ref", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("student_name", TableInfo.Column("student_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("teacher_id", TableInfo.Column("teacher_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("teacher_name", TableInfo.Column("teacher_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("teacher_username", TableInfo.Column("teacher_username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("accuracy", TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("scan_date", TableInfo.Column("scan_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("scan_time", TableInfo.Column("scan_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("sync_status", TableInfo.Column("sync_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("device_id", TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("is_arrival", TableInfo.Column("is_arrival", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("scan_mode", TableInfo.Column("scan_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("force_departure", TableInfo.Column("force_departure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendance.put("location", TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttendance: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // No indexes are expected on attendance, matching createAllTables, which creates none.
        val _indicesAttendance: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoAttendance: TableInfo = TableInfo("attendance", _columnsAttendance,
            _foreignKeysAttendance, _indicesAttendance)
        val _existingAttendance: TableInfo = TableInfo.Companion.read(connection, "attendance")
        if (!_infoAttendance.equals(_existingAttendance)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |attendance(com.example.data.AttendanceEntity).
              | Expected:
              |""".trimMargin() + _infoAttendance + """
              |
              | Found:
              |""".trimMargin() + _existingAttendance)
        }
        // roles holds only an id and role_name and has no index, so SQLite does not reject
        // duplicate role names.
        val _columnsRoles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRoles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRoles.put("role_name", TableInfo.Column("role_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRoles: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesRoles: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoRoles: TableInfo = TableInfo("roles", _columnsRoles, _foreignKeysRoles,
            _indicesRoles)
        val _existingRoles: TableInfo = TableInfo.Companion.read(connection, "roles")
        if (!_infoRoles.equals(_existingRoles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |roles(com.example.data.RoleEntity).
              | Expected:
              |""".trimMargin() + _infoRoles + """
              |
              | Found:
              |""".trimMargin() + _existingRoles)
        }
        // sync_logs is checked the same way: attendance_id is expected as INTEGER, and the foreign
        // key set stays empty to match the table created above.
        val _columnsSyncLogs: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSyncLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncLogs.put("attendance_id", TableInfo.Column("attendance_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncLogs.put("sync_status", TableInfo.Column("sync_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncLogs.put("response", TableInfo.Column("response", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncLogs.put("synced_at", TableInfo.Column("synced_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncLogs: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesSyncLogs: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoSyncLogs: TableInfo = TableInfo("sync_logs", _columnsSyncLogs, _foreignKeysSyncLogs,
            _indicesSyncLogs)
        val _existingSyncLogs: TableInfo = TableInfo.Companion.read(connection, "sync_logs")
        if (!_infoSyncLogs.equals(_existingSyncLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_logs(com.example.data.SyncLogEntity).
              | Expected:
              |""".trimMargin() + _infoSyncLogs + """
              |
              | Found:
              |""".trimMargin() + _existingSyncLogs)
        }
        // Reached only when all five tables match; Room then completes the open and calls onOpen.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Registers the five tables for change tracking; the shadow-table and view maps are empty
   * because the schema has no FTS tables or database views. Observable queries on any of these
   * tables are re-run when writes touch them.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "users", "students", "attendance", "roles", "sync_logs")
  }

  /**
   * Deletes all rows from the five tables; false tells Room that no foreign key constraints need
   * special handling, which holds because none of the tables declare any.
   */
  public override fun clearAllTables() {
    super.performClear(false, "users", "students", "attendance", "roles", "sync_logs")
  }

  /**
   * Each DAO reports the type converter classes it needs, so Room can verify that any required
   * converter instances were supplied to the builder; the lists come from the DAO implementations.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StudentDao::class, StudentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AttendanceDao::class, AttendanceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RoleDao::class, RoleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncLogDao::class, SyncLogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No automatic migration needs a spec class, so the set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * No automatic migrations are defined, so a version change relies on migrations added to the
       * builder or, as AppDatabase configures, on the destructive fallback.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns the cached DAO from its lazy field, creating it on the first call.
   */
  public override fun userDao(): UserDao = _userDao.value

  public override fun studentDao(): StudentDao = _studentDao.value

  public override fun attendanceDao(): AttendanceDao = _attendanceDao.value

  public override fun roleDao(): RoleDao = _roleDao.value

  public override fun syncLogDao(): SyncLogDao = _syncLogDao.value
}
