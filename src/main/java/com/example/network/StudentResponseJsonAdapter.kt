/*
 * Converts StudentResponse to and from JSON by walking Moshi's reader and writer token by token.
 * fromJson matches each name against a fixed options table and records in a bit mask which
 * optional fields appeared. It then builds the object through the primary constructor, or through
 * a reflectively found and cached defaults constructor when some were missing. toJson writes all
 * seventeen fields in a fixed order. The options indexes, when branches and mask bits must stay
 * aligned with the constructor's parameter order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ACCIDENTAL_OVERRIDE", "CONFLICTING_OVERLOADS")
public class StudentResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StudentResponse>() {
  /**
   * selectName returns a name's position in this table, so the position picks the when branch and,
   * for optional fields, the mask bit to clear. Reordering the table means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "student_ref",
      "student_name", "fullname", "class", "department", "parent_name", "parent_phone",
      "whatsapp_number", "address", "emergency_contact_name", "emergency_contact_phone", "photo",
      "qr_code", "qr_path", "status", "created_at")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * Shared by the four non-null String fields. A JSON null read through it comes back as null,
   * which fromJson turns into an unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "studentRef")

  /**
   * Shared by the thirteen optional fields, where a JSON null is accepted and stored as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "studentName")

  /**
   * The defaults constructor is looked up the first time an object with a missing optional key is
   * read, then reused. Volatile makes the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<StudentResponse>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("StudentResponse").append(')') }

  /**
   * Reads one JSON object. A required field throws unexpectedNull on an explicit JSON null and
   * missingProperty when absent. Unknown names are skipped, and a repeated name keeps its last
   * value.
   */
  override fun fromJson(reader: JsonReader): StudentResponse {
    var id: Int? = null
    var studentRef: String? = null
    var studentName: String? = null
    var fullname: String? = null
    var className: String? = null
    var department: String? = null
    var parentName: String? = null
    var parentPhone: String? = null
    var whatsappNumber: String? = null
    var address: String? = null
    var emergencyContactName: String? = null
    var emergencyContactPhone: String? = null
    var photo: String? = null
    var qrCode: String? = null
    var qrPath: String? = null
    var status: String? = null
    var createdAt: String? = null
    // Bit n stands for constructor parameter n. Starting at -1 sets every bit, meaning each
    // parameter takes its default until its key is seen.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Required fields never clear a mask bit, so they never affect which construction path is
        // chosen.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> studentRef = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("studentRef", "student_ref", reader)
        2 -> {
          studentName = nullableStringAdapter.fromJson(reader)
          // Clearing 0x4, bit 2 and studentName's parameter position, records that the key was
          // present, even when its value was null.
          mask0 = mask0 and (0x00000004.inv())
        }
        3 -> {
          fullname = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000008.inv())
        }
        4 -> className = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("className", "class", reader)
        5 -> department = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("department", "department", reader)
        6 -> {
          parentName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000040.inv())
        }
        7 -> {
          parentPhone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000080.inv())
        }
        8 -> {
          whatsappNumber = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000100.inv())
        }
        9 -> {
          address = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000200.inv())
        }
        10 -> {
          emergencyContactName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000400.inv())
        }
        11 -> {
          emergencyContactPhone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000800.inv())
        }
        12 -> {
          photo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00001000.inv())
        }
        13 -> {
          qrCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00002000.inv())
        }
        14 -> {
          qrPath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00004000.inv())
        }
        15 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00008000.inv())
        }
        16 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00010000.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffe0033 keeps set only bits 0, 1, 4 and 5 (the required fields) and bits 17 and up. It
    // matches only when all thirteen optional keys appeared, so no default is needed and the
    // primary constructor is called directly.
    if (mask0 == 0xfffe0033.toInt()) {
      return StudentResponse(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        studentRef = studentRef ?: throw Util.missingProperty("studentRef", "student_ref", reader),
        studentName = studentName,
        fullname = fullname,
        className = className ?: throw Util.missingProperty("className", "class", reader),
        department = department ?: throw Util.missingProperty("department", "department", reader),
        parentName = parentName,
        parentPhone = parentPhone,
        whatsappNumber = whatsappNumber,
        address = address,
        emergencyContactName = emergencyContactName,
        emergencyContactPhone = emergencyContactPhone,
        photo = photo,
        qrCode = qrCode,
        qrPath = qrPath,
        status = status,
        createdAt = createdAt
      )
    } else {
      // For example, JSON without "photo" leaves 0x1000 set, mask0 becomes 0xfffe1033, and this
      // path runs. The lookup asks for the seventeen field types followed by an Int mask and the
      // marker type, the shape Kotlin gives a constructor with default arguments.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<StudentResponse> = this.constructorRef ?:
          StudentResponse::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which parameters take their declared defaults. Required
      // fields are still checked for absence first, and the trailing marker argument is null.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          studentRef ?: throw Util.missingProperty("studentRef", "student_ref", reader), 
          studentName,
          fullname,
          className ?: throw Util.missingProperty("className", "class", reader),
          department ?: throw Util.missingProperty("department", "department", reader), 
          parentName,
          parentPhone,
          whatsappNumber,
          address,
          emergencyContactName,
          emergencyContactPhone,
          photo,
          qrCode,
          qrPath,
          status,
          createdAt,
          mask0,
          null
      )
    }
  }

  /**
   * Passes every stored field, nulls included, to its delegate in the options table's order. The
   * computed actualStudentName and actualQrCode are not written. A null value_ is rejected instead
   * of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: StudentResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("student_ref")
    stringAdapter.toJson(writer, value_.studentRef)
    writer.name("student_name")
    nullableStringAdapter.toJson(writer, value_.studentName)
    writer.name("fullname")
    nullableStringAdapter.toJson(writer, value_.fullname)
    writer.name("class")
    stringAdapter.toJson(writer, value_.className)
    writer.name("department")
    stringAdapter.toJson(writer, value_.department)
    writer.name("parent_name")
    nullableStringAdapter.toJson(writer, value_.parentName)
    writer.name("parent_phone")
    nullableStringAdapter.toJson(writer, value_.parentPhone)
    writer.name("whatsapp_number")
    nullableStringAdapter.toJson(writer, value_.whatsappNumber)
    writer.name("address")
    nullableStringAdapter.toJson(writer, value_.address)
    writer.name("emergency_contact_name")
    nullableStringAdapter.toJson(writer, value_.emergencyContactName)
    writer.name("emergency_contact_phone")
    nullableStringAdapter.toJson(writer, value_.emergencyContactPhone)
    writer.name("photo")
    nullableStringAdapter.toJson(writer, value_.photo)
    writer.name("qr_code")
    nullableStringAdapter.toJson(writer, value_.qrCode)
    writer.name("qr_path")
    nullableStringAdapter.toJson(writer, value_.qrPath)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
