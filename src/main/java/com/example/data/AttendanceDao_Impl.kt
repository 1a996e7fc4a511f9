/*
 * Maps rows of the attendance table to AttendanceEntity objects and back, implementing
 * AttendanceDao on top of a RoomDatabase. Writes go through two statement adapters built once in
 * init, one that inserts or replaces a whole row and one that rewrites a row found by id, plus
 * direct UPDATE and DELETE statements; every write runs in a transaction through
 * performSuspending. Reads either run once as suspending queries or are wrapped by createFlow,
 * which re-runs them whenever the attendance table changes, so writes made here push fresh lists
 * and counts to observers. Every read prepares a statement, binds parameters by 1-based position,
 * resolves column indexes by name, steps through the rows and closes the statement in a finally
 * block. The column order in the SQL strings, the bind positions and the AttendanceEntity
 * constructor order must stay aligned with each other.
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
 * Silences the listed warning categories for the whole class; it has no effect at run time.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL", "UNREACHABLE_CODE")
/**
 * Takes the database that every statement and flow runs against; the constructor only stores it
 * and builds the two write adapters, so no query touches the database until a DAO method is called
 * or a returned flow is collected.
 */
public class AttendanceDao_Impl(
  __db: RoomDatabase,
) : AttendanceDao {
  /**
   * Database handle passed to every performSuspending and createFlow call; it supplies the
   * connections and the table-change tracking that drives the flows.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by every insertAttendance call; it carries the INSERT OR REPLACE text
   * and the binding of all 21 columns for one entity.
   */
  private val __insertAdapterOfAttendanceEntity: EntityInsertAdapter<AttendanceEntity>

  /**
   * Reused by every updateAttendance call; its statement locates the row by id, so the entity's id
   * must already be present in the table for anything to change.
   */
  private val __updateAdapterOfAttendanceEntity: EntityDeleteOrUpdateAdapter<AttendanceEntity>
  /**
   * Runs once per instance and does no database work; the adapter objects only define SQL text and
   * how one entity's values are bound into it.
   */
  init {
    this.__db = __db
    // Anonymous adapter: createQuery supplies the SQL and bind fills one entity's values, and
    // insertAndReturnId uses both on each call.
    this.__insertAdapterOfAttendanceEntity = object : EntityInsertAdapter<AttendanceEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id is 0 gets a key chosen
      // by SQLite, while a nonzero id is written as given; OR REPLACE then makes a row that
      // collides on the key or another unique column be deleted and replaced by this one instead
      // of the insert failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `attendance` (`id`,`scan_id`,`student_id`,`student_ref`,`student_name`,`teacher_id`,`teacher_name`,`teacher_username`,`latitude`,`longitude`,`accuracy`,`scan_date`,`scan_time`,`sync_status`,`device_id`,`created_at`,`is_arrival`,`scan_mode`,`force_departure`,`timestamp`,`location`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds by 1-based position in the same order as the column list above; positions 1 to 21
      // must line up with it, so adding or moving a column means changing both the SQL string and
      // these indexes together.
      protected override fun bind(statement: SQLiteStatement, entity: AttendanceEntity) {
        // The id is always bound, and the nullif in the SQL discards it when it is 0: id 0 inserts
        // NULL and lets SQLite choose, id 42 inserts 42 and replaces any existing row 42.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.scanId)
        statement.bindText(3, entity.studentId)
        statement.bindText(4, entity.studentRef)
        statement.bindText(5, entity.studentName)
        statement.bindText(6, entity.teacherId)
        statement.bindText(7, entity.teacherName)
        statement.bindText(8, entity.teacherUsername)
        // Latitude, longitude and accuracy are bound as REAL values exactly as held in the entity,
        // with no rounding or range check.
        statement.bindDouble(9, entity.latitude)
        statement.bindDouble(10, entity.longitude)
        statement.bindDouble(11, entity.accuracy)
        statement.bindText(12, entity.scanDate)
        statement.bindText(13, entity.scanTime)
        statement.bindText(14, entity.syncStatus)
        statement.bindText(15, entity.deviceId)
        statement.bindText(16, entity.createdAt)
        // SQLite has no boolean type, so isArrival is stored as 1 for true and 0 for false; the
        // read paths below turn any nonzero value back into true.
        val _tmp: Int = if (entity.isArrival) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        statement.bindText(18, entity.scanMode)
        // forceDeparture is an Int in the entity and stored unchanged rather than as a boolean, so
        // a value such as 2 is kept as 2 and read back as 2.
        statement.bindLong(19, entity.forceDeparture.toLong())
        // timestamp is already a Long and needs no conversion.
        statement.bindLong(20, entity.timestamp)
        statement.bindText(21, entity.location)
      }
    }
    // handle prepares this update, calls bind for the given entity and executes it, reporting how
    // many rows changed.
    this.__updateAdapterOfAttendanceEntity = object : EntityDeleteOrUpdateAdapter<AttendanceEntity>() {
      // UPDATE OR ABORT undoes just this statement and throws if a constraint fails, such as
      // another row already holding a unique value; when no row has the given id the statement
      // changes nothing and raises no error. The SET list rewrites every column, id included.
      protected override fun createQuery(): String = "UPDATE OR ABORT `attendance` SET `id` = ?,`scan_id` = ?,`student_id` = ?,`student_ref` = ?,`student_name` = ?,`teacher_id` = ?,`teacher_name` = ?,`teacher_username` = ?,`latitude` = ?,`longitude` = ?,`accuracy` = ?,`scan_date` = ?,`scan_time` = ?,`sync_status` = ?,`device_id` = ?,`created_at` = ?,`is_arrival` = ?,`scan_mode` = ?,`force_departure` = ?,`timestamp` = ?,`location` = ? WHERE `id` = ?"

      // Positions 1 to 21 follow the SET list in the same order as the insert binding; position 22
      // is the extra parameter in the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: AttendanceEntity) {
        // Writing id into itself leaves the key unchanged, because the same value at position 22
        // is what picks the row.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.scanId)
        statement.bindText(3, entity.studentId)
        statement.bindText(4, entity.studentRef)
        statement.bindText(5, entity.studentName)
        statement.bindText(6, entity.teacherId)
        statement.bindText(7, entity.teacherName)
        statement.bindText(8, entity.teacherUsername)
        statement.bindDouble(9, entity.latitude)
        statement.bindDouble(10, entity.longitude)
        statement.bindDouble(11, entity.accuracy)
        statement.bindText(12, entity.scanDate)
        statement.bindText(13, entity.scanTime)
        statement.bindText(14, entity.syncStatus)
        statement.bindText(15, entity.deviceId)
        statement.bindText(16, entity.createdAt)
        val _tmp: Int = if (entity.isArrival) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        statement.bindText(18, entity.scanMode)
        statement.bindLong(19, entity.forceDeparture.toLong())
        statement.bindLong(20, entity.timestamp)
        statement.bindText(21, entity.location)
        // The WHERE id = ? parameter: updating an entity with id 7 rewrites row 7 only, and an
        // entity whose id was never stored matches nothing.
        statement.bindLong(22, entity.id.toLong())
      }
    }
  }

  /**
   * Runs as a writing call inside a transaction (read-only false, in-transaction true), so a
   * thrown error rolls the insert back; returns the row id, which for an entity with id 0 is the
   * key SQLite assigned and is what later calls to updateSyncStatus, markAsSynced or
   * deleteAttendanceById need.
   */
  public override suspend fun insertAttendance(attendance: AttendanceEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAttendanceEntity.insertAndReturnId(_connection, attendance)
    // The row id of the written row; when OR REPLACE overwrote an existing id it is that same id.
    _result
  }

  /**
   * Writes inside a transaction; the adapter's affected-row count is dropped, so the Unit result
   * does not tell a caller whether any row matched the id.
   */
  public override suspend fun updateAttendance(attendance: AttendanceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAttendanceEntity.handle(_connection, attendance)
  }

  /**
   * Observable list of every attendance row, for screens that show all scans regardless of teacher
   * or date.
   */
  public override fun getAllAttendanceFlow(): Flow<List<AttendanceEntity>> {
    // Highest id first: rows with ids 1, 2 and 3 are emitted as 3, 2, 1.
    val _sql: String = "SELECT * FROM attendance ORDER BY id DESC"
    // createFlow re-runs the block whenever the attendance table is written through this database
    // and emits the new list each time; the false argument keeps the query out of a transaction,
    // and nothing runs until the flow is collected.
    return createFlow(__db, false, arrayOf("attendance")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally below closes the statement even when a column lookup or a row conversion
      // throws, so a failed run does not leave the prepared statement open.
      try {
        // Column positions are resolved once by name before the loop, so rows are read by index
        // rather than by name; getColumnIndexOrThrow throws if SELECT * returns no column with
        // that name, for example after a schema change that renames one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        // Starts empty, so a table with no rows emits an empty list, never null.
        val _result: MutableList<AttendanceEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one; each pass builds one
        // entity.
        while (_stmt.step()) {
          val _item: AttendanceEntity
          val _tmpId: Int
          // id is read as a 64-bit value and narrowed to Int to match the entity's field type.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          // is_arrival comes back as an integer; 0 maps to false and any other value, not only 1,
          // maps to true.
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          // Read back as Int with the value that was stored, mirroring the bind side.
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          // Arguments go by position in the entity constructor order; a swapped pair of String
          // fields here would still compile and silently mix values, so this order must track the
          // constructor.
          _item = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
          _result.add(_item)
        }
        // The lambda's last expression is the value the flow emits for this run.
        _result
      } finally {
        // Released after each run; the next re-run of the flow prepares a new statement.
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as the full-table flow but limited to one teacher; it still reacts to any
   * write on the attendance table, so it can re-emit an unchanged list after writes to other
   * teachers' rows.
   */
  public override fun getAttendanceByTeacherFlow(username: String): Flow<List<AttendanceEntity>> {
    // Exact match on teacher_username; an empty or unknown username yields an empty list, not an
    // error.
    val _sql: String = "SELECT * FROM attendance WHERE teacher_username = ? ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("attendance")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The username is bound inside the block, so every re-run of the flow binds the same value
        // captured when the flow was created.
        _stmt.bindText(_argIndex, username)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _result: MutableList<AttendanceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttendanceEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          _item = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loaded once, not observed; returns rows still waiting to be sent, lowest id first, so the
   * earliest stored scans are handed out before later ones.
   */
  public override suspend fun getPendingAttendance(): List<AttendanceEntity> {
    // Two spellings of the pending status are listed so rows stored with either are returned; rows
    // set to 'Completed' by markAsSynced, or to any other value, are left out. Example: statuses
    // PENDING, Pending and Completed on ids 1, 2 and 3 give rows 1 and 2.
    val _sql: String = "SELECT * FROM attendance WHERE sync_status IN ('PENDING', 'Pending') ORDER BY id ASC"
    // The first two arguments make this a read-only call outside a transaction, the opposite of
    // the writes further down which pass false, true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        // Empty when nothing is pending, so a caller can iterate the result without a null check.
        val _result: MutableList<AttendanceEntity> = mutableListOf()
        // Each row becomes a full entity carrying its id, which a caller passes to markAsSynced or
        // updateSyncStatus once that row has been handled.
        while (_stmt.step()) {
          val _item: AttendanceEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          _item = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
          _result.add(_item)
        }
        // Handed back through performSuspending to the suspended caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable counterpart of getPendingAttendance: the same rows in the same order, re-emitted
   * after every write to the attendance table, so a row leaves the list once it is marked synced.
   */
  public override fun getAllPendingAttendance(): Flow<List<AttendanceEntity>> {
    // Same pending rule as getPendingAttendance and getPendingCountFlow; all three have to change
    // together.
    val _sql: String = "SELECT * FROM attendance WHERE sync_status IN ('PENDING', 'Pending') ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("attendance")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        // Emits an empty list, not null, when nothing is pending.
        val _result: MutableList<AttendanceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttendanceEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          _item = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one row matching both student_ref and scan_date, or null when there is none.
   */
  public override suspend fun getAttendanceForStudentOnDate(studentRef: String, date: String): AttendanceEntity? {
    // LIMIT 1 without ORDER BY: when a student has several rows on that date, which one comes back
    // is not fixed by the query, while getTodayAttendanceForStudent returns all of them in id
    // order. scan_date is compared as text, so date must be in the same format the rows were
    // stored with.
    val _sql: String = "SELECT * FROM attendance WHERE student_ref = ? AND scan_date = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters bind in the order they appear in the SQL: studentRef fills the first ?, date
        // the second.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentRef)
        _argIndex = 2
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        // Declared without a value and assigned on exactly one branch below, so Kotlin checks that
        // both the found and the not-found cases set it.
        val _result: AttendanceEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          // Only the first row is read; step() is not called again, so any further rows would be
          // ignored even without the LIMIT.
          _result = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
        } else {
          // No matching row: the caller receives null instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every scan a student has on one date, lowest id first; two scans with ids 10 and 14
   * come back in that order.
   */
  public override suspend fun getTodayAttendanceForStudent(studentRef: String, date: String):
      List<AttendanceEntity> {
    // Same filter as getAttendanceForStudentOnDate and getAttendanceCountForStudentOnDate, so at a
    // given moment this list's size equals that count for the same arguments.
    val _sql: String = "SELECT * FROM attendance WHERE student_ref = ? AND scan_date = ? ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentRef)
        _argIndex = 2
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        // An empty list means the student has no scans on that date.
        val _result: MutableList<AttendanceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttendanceEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          _item = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows, not students or distinct scans: two rows for the same student and date give 2.
   */
  public override suspend fun getAttendanceCountForStudentOnDate(studentRef: String, date: String):
      Int {
    // COUNT(*) returns exactly one row even when nothing matches, holding 0 in that case.
    val _sql: String = "SELECT COUNT(*) FROM attendance WHERE student_ref = ? AND scan_date = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentRef)
        _argIndex = 2
        _stmt.bindText(_argIndex, date)
        val _result: Int
        // The else branch yields 0 if no row comes back at all, so the method always returns a
        // number.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the aggregate's only column; the count is narrowed from Long to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Most recent row for a student across all dates, chosen by the highest id; null when the
   * student has no rows.
   */
  public override suspend fun getLatestAttendanceForStudent(studentRef: String):
      AttendanceEntity? {
    // ORDER BY id DESC with LIMIT 1 picks the highest id: with rows 3, 8 and 5 for the student,
    // row 8 is returned.
    val _sql: String = "SELECT * FROM attendance WHERE student_ref = ? ORDER BY id DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentRef)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _result: AttendanceEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          // One row becomes the result; LIMIT 1 means there is nothing further to loop over.
          _result = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
        } else {
          // The student has no rows at all.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row whatever its sync status or date, once, without observing later changes.
   */
  public override suspend fun getTotalAttendanceCount(): Int {
    // No WHERE clause, so an empty table gives 0.
    val _sql: String = "SELECT COUNT(*) FROM attendance"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Observable pending count; it re-emits after every write to the attendance table, including
   * markAsSynced and updateSyncStatus, so it drops as rows are marked and rises as scans are
   * inserted.
   */
  public override fun getPendingCountFlow(): Flow<Int> {
    // Uses the same status list as getPendingAttendance, so at a given moment this number equals
    // that list's size; both lists have to change together to keep that true.
    val _sql: String = "SELECT COUNT(*) FROM attendance WHERE sync_status IN ('PENDING', 'Pending')"
    // Collectors get a new Int on each table change, which may repeat the previous number when the
    // write did not touch pending rows.
    return createFlow(__db, false, arrayOf("attendance")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Counts distinct students with at least one scan on the date, not the number of scans.
   */
  public override suspend fun getPresentCountOnDate(date: String): Int {
    // DISTINCT student_ref collapses repeat scans: three rows for one student and one row for
    // another on the same date give 2.
    val _sql: String = "SELECT COUNT(DISTINCT student_ref) FROM attendance WHERE scan_date = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * All rows on one date across students and teachers, read once.
   */
  public override suspend fun getAttendanceOnDate(date: String): List<AttendanceEntity> {
    // No ORDER BY is given, so the order of the returned rows is not fixed by the query.
    val _sql: String = "SELECT * FROM attendance WHERE scan_date = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfScanId: Int = getColumnIndexOrThrow(_stmt, "scan_id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "student_id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfTeacherId: Int = getColumnIndexOrThrow(_stmt, "teacher_id")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacher_name")
        val _columnIndexOfTeacherUsername: Int = getColumnIndexOrThrow(_stmt, "teacher_username")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracy: Int = getColumnIndexOrThrow(_stmt, "accuracy")
        val _columnIndexOfScanDate: Int = getColumnIndexOrThrow(_stmt, "scan_date")
        val _columnIndexOfScanTime: Int = getColumnIndexOrThrow(_stmt, "scan_time")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "sync_status")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "device_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsArrival: Int = getColumnIndexOrThrow(_stmt, "is_arrival")
        val _columnIndexOfScanMode: Int = getColumnIndexOrThrow(_stmt, "scan_mode")
        val _columnIndexOfForceDeparture: Int = getColumnIndexOrThrow(_stmt, "force_departure")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _result: MutableList<AttendanceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttendanceEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpScanId: String
          _tmpScanId = _stmt.getText(_columnIndexOfScanId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpTeacherId: String
          _tmpTeacherId = _stmt.getText(_columnIndexOfTeacherId)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpTeacherUsername: String
          _tmpTeacherUsername = _stmt.getText(_columnIndexOfTeacherUsername)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAccuracy: Double
          _tmpAccuracy = _stmt.getDouble(_columnIndexOfAccuracy)
          val _tmpScanDate: String
          _tmpScanDate = _stmt.getText(_columnIndexOfScanDate)
          val _tmpScanTime: String
          _tmpScanTime = _stmt.getText(_columnIndexOfScanTime)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArrival).toInt()
          val _tmpIsArrival: Boolean
          _tmpIsArrival = _tmp != 0
          val _tmpScanMode: String
          _tmpScanMode = _stmt.getText(_columnIndexOfScanMode)
          val _tmpForceDeparture: Int
          _tmpForceDeparture = _stmt.getLong(_columnIndexOfForceDeparture).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          _item = AttendanceEntity(_tmpId,_tmpScanId,_tmpStudentId,_tmpStudentRef,_tmpStudentName,_tmpTeacherId,_tmpTeacherName,_tmpTeacherUsername,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpScanDate,_tmpScanTime,_tmpSyncStatus,_tmpDeviceId,_tmpCreatedAt,_tmpIsArrival,_tmpScanMode,_tmpForceDeparture,_tmpTimestamp,_tmpLocation)
          _result.add(_item)
        }
        // An unknown date yields an empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets sync_status to any given string for one row id; an unknown id changes nothing and raises
   * no error.
   */
  public override suspend fun updateSyncStatus(id: Int, status: String): Unit {
    // status is stored exactly as passed, and only 'PENDING' and 'Pending' count as pending for
    // the queries above; updateSyncStatus(5, "Failed") takes row 5 out of getPendingAttendance and
    // the pending count.
    val _sql: String = "UPDATE attendance SET sync_status = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        // status fills the first ? and id the second, matching their order in the SQL; id is
        // widened to a long for binding.
        _stmt.bindLong(_argIndex, id.toLong())
        // A write statement runs with a single step and produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks one row as sent by writing the fixed status 'Completed'; that value is outside the
   * pending list, so the row leaves getPendingAttendance and getPendingCountFlow.
   */
  public override suspend fun markAsSynced(id: Int): Unit {
    val _sql: String = "UPDATE attendance SET sync_status = 'Completed' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes at most one row since it matches on id, inside a write transaction; observing flows
   * then re-emit without that row.
   */
  public override suspend fun deleteAttendanceById(id: Int): Unit {
    val _sql: String = "DELETE FROM attendance WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // One step executes the delete; the number of removed rows is not returned, so deleting an
        // id that does not exist looks the same as a real delete.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every attendance row in one statement inside a transaction; observing flows then emit
   * an empty list and a pending count of 0.
   */
  public override suspend fun clearAllAttendance(): Unit {
    val _sql: String = "DELETE FROM attendance"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // DELETE without WHERE; on an empty table it changes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so no type converter classes are supplied for this DAO; every column
     * is read directly as a String, Double, Long, Int or Boolean above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
