/*
 * Implements StudentDao on a Room database by mapping the seventeen columns of the students table
 * to and from StudentEntity. Writes go through two adapters built once in init: one does an
 * insert-or-replace and the other an update keyed on id. Each adapter binds fields in the same
 * order as its SQL. Reads prepare a statement, find each column index by name, and step through
 * rows to build entities, closing the statement in a finally block. Suspending methods run on a
 * connection supplied by performSuspending, while getAllStudentsFlow wraps the same listing query
 * in a Flow that re-runs when the students table changes.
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
 * and reused for every insert and update, each working on the connection handed to it by
 * performSuspending.
 */
@Suppress("UNCHECKED_CAST", "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "NAME_SHADOWING")
public class StudentDao_Impl(
  __db: RoomDatabase,
) : StudentDao {
  /**
   * Source of every connection used here; it is assigned once in init and never replaced.
   */
  private val db: RoomDatabase

  /**
   * Binds a StudentEntity into the insert-or-replace statement; only insertStudent uses it.
   */
  private val insertAdapterOfStudentEntity: EntityInsertAdapter<StudentEntity>

  /**
   * Binds a StudentEntity into the update keyed on id; only updateStudent uses it.
   */
  private val updateAdapterOfStudentEntity: EntityDeleteOrUpdateAdapter<StudentEntity>
  init {
    this.db = __db
    this.insertAdapterOfStudentEntity = object : EntityInsertAdapter<StudentEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so the database picks the key. An entity
      // with id 0 therefore becomes a new row. Under OR REPLACE, an entity whose id matches an
      // existing row conflicts with it, so the old row is removed and this one is written in its
      // place.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `students` (`id`,`student_ref`,`student_name`,`class`,`department`,`qr_code`,`emergency_contact`,`photo_url`,`created_at`,`parent_name`,`parent_phone`,`whatsapp_number`,`address`,`emergency_contact_name`,`emergency_contact_phone`,`qr_path`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes start at 1 and follow the column list in the SQL above. Adding or
      // reordering a column means changing both together, or values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: StudentEntity) {
        // The Int id widens to Long, and a 0 here is what nullif converts to NULL.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.studentRef)
        statement.bindText(3, entity.studentName)
        statement.bindText(4, entity.className)
        statement.bindText(5, entity.department)
        statement.bindText(6, entity.qrCode)
        statement.bindText(7, entity.emergencyContact)
        statement.bindText(8, entity.photoUrl)
        statement.bindText(9, entity.createdAt)
        statement.bindText(10, entity.parentName)
        statement.bindText(11, entity.parentPhone)
        statement.bindText(12, entity.whatsappNumber)
        statement.bindText(13, entity.address)
        statement.bindText(14, entity.emergencyContactName)
        statement.bindText(15, entity.emergencyContactPhone)
        statement.bindText(16, entity.qrPath)
        statement.bindText(17, entity.status)
      }
    }
    this.updateAdapterOfStudentEntity = object : EntityDeleteOrUpdateAdapter<StudentEntity>() {
      // OR ABORT makes a constraint violation fail the statement and undo its change rather than
      // replace another row. The WHERE clause matches the entity's own id, so an entity whose id
      // has no row changes nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `students` SET `id` = ?,`student_ref` = ?,`student_name` = ?,`class` = ?,`department` = ?,`qr_code` = ?,`emergency_contact` = ?,`photo_url` = ?,`created_at` = ?,`parent_name` = ?,`parent_phone` = ?,`whatsapp_number` = ?,`address` = ?,`emergency_contact_name` = ?,`emergency_contact_phone` = ?,`qr_path` = ?,`status` = ? WHERE `id` = ?"

      // Indexes 1 to 17 mirror the SET list, and the same id is bound again at 18 for the WHERE
      // clause. As a result, SET id = ? rewrites the key to the value it already has.
      protected override fun bind(statement: SQLiteStatement, entity: StudentEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.studentRef)
        statement.bindText(3, entity.studentName)
        statement.bindText(4, entity.className)
        statement.bindText(5, entity.department)
        statement.bindText(6, entity.qrCode)
        statement.bindText(7, entity.emergencyContact)
        statement.bindText(8, entity.photoUrl)
        statement.bindText(9, entity.createdAt)
        statement.bindText(10, entity.parentName)
        statement.bindText(11, entity.parentPhone)
        statement.bindText(12, entity.whatsappNumber)
        statement.bindText(13, entity.address)
        statement.bindText(14, entity.emergencyContactName)
        statement.bindText(15, entity.emergencyContactPhone)
        statement.bindText(16, entity.qrPath)
        statement.bindText(17, entity.status)
        statement.bindLong(18, entity.id.toLong())
      }
    }
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction. It returns the id reported by
   * insertAndReturnId for the written row; for example, when the entity's id was 0, the result is
   * the newly assigned key.
   */
  public override suspend fun insertStudent(student: StudentEntity): Long = performSuspending(db,
      false, true) { _connection ->
    val _result: Long = insertAdapterOfStudentEntity.insertAndReturnId(_connection, student)
    _result
  }

  /**
   * handle returns how many rows changed, but that count is dropped because this method returns
   * Unit. An entity whose id matches no row updates nothing, and the caller gets no indication of
   * it.
   */
  public override suspend fun updateStudent(student: StudentEntity): Unit = performSuspending(db,
      false, true) { _connection ->
    updateAdapterOfStudentEntity.handle(_connection, student)
  }

  /**
   * Runs read-only and outside a transaction. Because of LIMIT 1, if several rows share a
   * student_ref, whichever one SQLite yields first is returned; if none match, the result is null.
   */
  public override suspend fun getStudentByRef(ref: String): StudentEntity? {
    val _sql: String = "SELECT * FROM students WHERE student_ref = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is index 1, and it must be bound before step runs the query.
        _stmt.bindText(_argIndex, ref)
        // Indexes are looked up by name rather than assumed from position, since SELECT * returns
        // columns in table order. A column absent from the result throws here, before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "class")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfQrCode: Int = getColumnIndexOrThrow(_stmt, "qr_code")
        val _columnIndexOfEmergencyContact: Int = getColumnIndexOrThrow(_stmt, "emergency_contact")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photo_url")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfParentName: Int = getColumnIndexOrThrow(_stmt, "parent_name")
        val _columnIndexOfParentPhone: Int = getColumnIndexOrThrow(_stmt, "parent_phone")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsapp_number")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfEmergencyContactName: Int = getColumnIndexOrThrow(_stmt,
            "emergency_contact_name")
        val _columnIndexOfEmergencyContactPhone: Int = getColumnIndexOrThrow(_stmt,
            "emergency_contact_phone")
        val _columnIndexOfQrPath: Int = getColumnIndexOrThrow(_stmt, "qr_path")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: StudentEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id is read as a Long and narrowed to Int. A stored value above Int range would
          // wrap; for example, 2147483648 becomes -2147483648.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpClassName: String
          _tmpClassName = _stmt.getText(_columnIndexOfClassName)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpQrCode: String
          _tmpQrCode = _stmt.getText(_columnIndexOfQrCode)
          val _tmpEmergencyContact: String
          _tmpEmergencyContact = _stmt.getText(_columnIndexOfEmergencyContact)
          val _tmpPhotoUrl: String
          _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpParentName: String
          _tmpParentName = _stmt.getText(_columnIndexOfParentName)
          val _tmpParentPhone: String
          _tmpParentPhone = _stmt.getText(_columnIndexOfParentPhone)
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpEmergencyContactName: String
          _tmpEmergencyContactName = _stmt.getText(_columnIndexOfEmergencyContactName)
          val _tmpEmergencyContactPhone: String
          _tmpEmergencyContactPhone = _stmt.getText(_columnIndexOfEmergencyContactPhone)
          val _tmpQrPath: String
          _tmpQrPath = _stmt.getText(_columnIndexOfQrPath)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // Arguments are positional, so their order must match StudentEntity's constructor
          // parameters exactly.
          _result = StudentEntity(_tmpId,_tmpStudentRef,_tmpStudentName,_tmpClassName,_tmpDepartment,_tmpQrCode,_tmpEmergencyContact,_tmpPhotoUrl,_tmpCreatedAt,_tmpParentName,_tmpParentPhone,_tmpWhatsappNumber,_tmpAddress,_tmpEmergencyContactName,_tmpEmergencyContactPhone,_tmpQrPath,_tmpStatus)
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
   * This method does not suspend, and nothing runs until the Flow is collected. createFlow watches
   * the students table (false means no transaction) and re-runs the block after each write to it,
   * emitting a fresh list every time.
   */
  public override fun getAllStudentsFlow(): Flow<List<StudentEntity>> {
    val _sql: String = "SELECT * FROM students ORDER BY student_name ASC"
    return createFlow(db, false, arrayOf("students")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "class")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfQrCode: Int = getColumnIndexOrThrow(_stmt, "qr_code")
        val _columnIndexOfEmergencyContact: Int = getColumnIndexOrThrow(_stmt, "emergency_contact")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photo_url")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfParentName: Int = getColumnIndexOrThrow(_stmt, "parent_name")
        val _columnIndexOfParentPhone: Int = getColumnIndexOrThrow(_stmt, "parent_phone")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsapp_number")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfEmergencyContactName: Int = getColumnIndexOrThrow(_stmt,
            "emergency_contact_name")
        val _columnIndexOfEmergencyContactPhone: Int = getColumnIndexOrThrow(_stmt,
            "emergency_contact_phone")
        val _columnIndexOfQrPath: Int = getColumnIndexOrThrow(_stmt, "qr_path")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        // An empty table produces an empty list, never null.
        val _result: MutableList<StudentEntity> = mutableListOf()
        // Each step advances one row and returns false after the last, which ends the loop. Rows
        // arrive sorted by student_name ascending, using SQLite's text comparison.
        while (_stmt.step()) {
          val _item: StudentEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpClassName: String
          _tmpClassName = _stmt.getText(_columnIndexOfClassName)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpQrCode: String
          _tmpQrCode = _stmt.getText(_columnIndexOfQrCode)
          val _tmpEmergencyContact: String
          _tmpEmergencyContact = _stmt.getText(_columnIndexOfEmergencyContact)
          val _tmpPhotoUrl: String
          _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpParentName: String
          _tmpParentName = _stmt.getText(_columnIndexOfParentName)
          val _tmpParentPhone: String
          _tmpParentPhone = _stmt.getText(_columnIndexOfParentPhone)
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpEmergencyContactName: String
          _tmpEmergencyContactName = _stmt.getText(_columnIndexOfEmergencyContactName)
          val _tmpEmergencyContactPhone: String
          _tmpEmergencyContactPhone = _stmt.getText(_columnIndexOfEmergencyContactPhone)
          val _tmpQrPath: String
          _tmpQrPath = _stmt.getText(_columnIndexOfQrPath)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item =
              StudentEntity(_tmpId,_tmpStudentRef,_tmpStudentName,_tmpClassName,_tmpDepartment,_tmpQrCode,_tmpEmergencyContact,_tmpPhotoUrl,_tmpCreatedAt,_tmpParentName,_tmpParentPhone,_tmpWhatsappNumber,_tmpAddress,_tmpEmergencyContactName,_tmpEmergencyContactPhone,_tmpQrPath,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and row mapping as getAllStudentsFlow but reads only once. A change to the
   * columns must be repeated in this copy, the Flow copy and getStudentByRef.
   */
  public override suspend fun getAllStudents(): List<StudentEntity> {
    val _sql: String = "SELECT * FROM students ORDER BY student_name ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentRef: Int = getColumnIndexOrThrow(_stmt, "student_ref")
        val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "student_name")
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "class")
        val _columnIndexOfDepartment: Int = getColumnIndexOrThrow(_stmt, "department")
        val _columnIndexOfQrCode: Int = getColumnIndexOrThrow(_stmt, "qr_code")
        val _columnIndexOfEmergencyContact: Int = getColumnIndexOrThrow(_stmt, "emergency_contact")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photo_url")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfParentName: Int = getColumnIndexOrThrow(_stmt, "parent_name")
        val _columnIndexOfParentPhone: Int = getColumnIndexOrThrow(_stmt, "parent_phone")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsapp_number")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfEmergencyContactName: Int = getColumnIndexOrThrow(_stmt,
            "emergency_contact_name")
        val _columnIndexOfEmergencyContactPhone: Int = getColumnIndexOrThrow(_stmt,
            "emergency_contact_phone")
        val _columnIndexOfQrPath: Int = getColumnIndexOrThrow(_stmt, "qr_path")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<StudentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StudentEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentRef: String
          _tmpStudentRef = _stmt.getText(_columnIndexOfStudentRef)
          val _tmpStudentName: String
          _tmpStudentName = _stmt.getText(_columnIndexOfStudentName)
          val _tmpClassName: String
          _tmpClassName = _stmt.getText(_columnIndexOfClassName)
          val _tmpDepartment: String
          _tmpDepartment = _stmt.getText(_columnIndexOfDepartment)
          val _tmpQrCode: String
          _tmpQrCode = _stmt.getText(_columnIndexOfQrCode)
          val _tmpEmergencyContact: String
          _tmpEmergencyContact = _stmt.getText(_columnIndexOfEmergencyContact)
          val _tmpPhotoUrl: String
          _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpParentName: String
          _tmpParentName = _stmt.getText(_columnIndexOfParentName)
          val _tmpParentPhone: String
          _tmpParentPhone = _stmt.getText(_columnIndexOfParentPhone)
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpEmergencyContactName: String
          _tmpEmergencyContactName = _stmt.getText(_columnIndexOfEmergencyContactName)
          val _tmpEmergencyContactPhone: String
          _tmpEmergencyContactPhone = _stmt.getText(_columnIndexOfEmergencyContactPhone)
          val _tmpQrPath: String
          _tmpQrPath = _stmt.getText(_columnIndexOfQrPath)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item =
              StudentEntity(_tmpId,_tmpStudentRef,_tmpStudentName,_tmpClassName,_tmpDepartment,_tmpQrCode,_tmpEmergencyContact,_tmpPhotoUrl,_tmpCreatedAt,_tmpParentName,_tmpParentPhone,_tmpWhatsappNumber,_tmpAddress,_tmpEmergencyContactName,_tmpEmergencyContactPhone,_tmpQrPath,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so the else branch only guards against a missing row.
   * An empty table still gives 0, read from that row.
   */
  public override suspend fun getStudentCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM students"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          // Column 0 is the only column in the result, and its Long count is narrowed to Int.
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
   * Runs as a write inside a transaction. An id with no matching row deletes nothing and raises no
   * error.
   */
  public override suspend fun deleteStudentById(id: Int): Unit {
    val _sql: String = "DELETE FROM students WHERE id = ?"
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
   * Deletes every row of students in one statement. Collectors of getAllStudentsFlow then receive
   * an empty list.
   */
  public override suspend fun clearAllStudents(): Unit {
    val _sql: String = "DELETE FROM students"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // As with deleteStudentById, one step runs the statement, and its return value is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is empty because every column maps directly to an Int or a String, so no type
   * converters are required.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
