/*
 * Converts between JSON objects and RegisterStudentResponse using Moshi. fromJson matches keys by
 * index, and it records in a bitmask which optional keys appeared. It then calls either the plain
 * constructor or a reflected default-argument constructor. toJson writes all six keys in a fixed
 * order. Delegate adapters are fetched once per instance, and the reflected constructor is cached
 * across calls.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterStudentResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterStudentResponse>() {
  /**
   * The order of these keys fixes the indexes that selectName returns, so the when branches below
   * must stay in step with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message",
      "student_id", "student_ref", "qr_code", "photo")

  private val serverStatusAdapter: JsonAdapter<ServerStatus> =
      moshi.adapter(ServerStatus::class.java, emptySet(), "status")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "message")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "studentId")

  /**
   * One adapter is shared by student_ref, qr_code and photo.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "studentRef")

  /**
   * If two threads race on the first lookup, each reflects on its own and the last write is kept;
   * both find the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RegisterStudentResponse>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RegisterStudentResponse").append(')') }

  override fun fromJson(reader: JsonReader): RegisterStudentResponse {
    var status: ServerStatus? = null
    var message: String? = null
    var studentId: Int? = null
    var studentRef: String? = null
    var qrCode: String? = null
    var photo: String? = null
    // Starts with every bit set. Bits 2 to 5 match the parameters studentId, studentRef, qrCode
    // and photo, and a set bit means that parameter takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a required field fails at once. An absent one fails only after the
          // whole object is read.
          status = serverStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
              "status", reader)
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        2 -> {
          studentId = nullableIntAdapter.fromJson(reader)
          // The bit is cleared even for an explicit JSON null, so the key counts as present.
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          studentRef = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          qrCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          photo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 has every bit set except bits 2 to 5, which means all four optional keys were
    // seen. For example, with only student_id present mask0 is 0xfffffffb, so the else path runs
    // and defaults fill the other three.
    if (mask0 == 0xffffffc3.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return RegisterStudentResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader),
        studentId = studentId,
        studentRef = studentRef,
        qrCode = qrCode,
        photo = photo
      )
    } else {
      // Kotlin's default-argument constructor takes the normal parameters plus the int mask and a
      // marker.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RegisterStudentResponse> =
          this.constructorRef ?:
          RegisterStudentResponse::class.java.getDeclaredConstructor(ServerStatus::class.java,
          String::class.java, Int::class.javaObjectType, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // A missing status or message still throws before the call, and the trailing null fills the
      // marker slot.
      return localConstructor.newInstance(
          status ?: throw Util.missingProperty("status", "status", reader),
          message ?: throw Util.missingProperty("message", "message", reader),
          studentId,
          studentRef,
          qrCode,
          photo,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterStudentResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    serverStatusAdapter.toJson(writer, value_.status)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("student_id")
    nullableIntAdapter.toJson(writer, value_.studentId)
    writer.name("student_ref")
    nullableStringAdapter.toJson(writer, value_.studentRef)
    writer.name("qr_code")
    nullableStringAdapter.toJson(writer, value_.qrCode)
    writer.name("photo")
    nullableStringAdapter.toJson(writer, value_.photo)
    writer.endObject()
  }
}
