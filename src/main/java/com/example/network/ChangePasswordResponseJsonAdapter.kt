/*
 * Maps ChangePasswordResponse to and from JSON with the keys "success", "status" and "message",
 * where only message is required. Parsing records in mask0 which of the two optional keys
 * appeared. It then calls the constructor directly when both did, and otherwise calls a defaults
 * constructor found by reflection and cached in constructorRef after the first lookup. Writing
 * always emits all three keys in declaration order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

import kotlin.jvm.Volatile

class ChangePasswordResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChangePasswordResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "status", "message")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  /**
   * ServerStatus values are read and written by whatever adapter Moshi supplies for that type.
   */
  private val nullableServerStatusAdapter: JsonAdapter<ServerStatus?> =
      moshi.adapter(ServerStatus::class.java, emptySet(), "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  @Volatile
  private var constructorRef: Constructor<ChangePasswordResponse>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ChangePasswordResponse").append(')') }

  override fun fromJson(reader: JsonReader): ChangePasswordResponse {
    var success: Boolean? = null
    var status: ServerStatus? = null
    var message: String? = null
    // Bit 0 tracks success and bit 1 tracks status. Each bit is cleared when its key is read,
    // whatever the value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 0).inv()
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          status = nullableServerStatusAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 1).inv()
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          message = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("message", "message", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, so both optional keys were present.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are non-null, can call the constructor directly.
      return ChangePasswordResponse(
        success = success,
        status = status,
        message = message ?: throw Util.missingProperty("message", "message", reader)
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST") val localConstructor:
        Constructor<ChangePasswordResponse> = this.constructorRef ?:
        ChangePasswordResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
        ServerStatus::class.java, String::class.java, Integer.TYPE,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // For {"message":"ok"} the mask stays -1, so the defaults constructor gives success and status
    // their default of null. A missing message still throws before construction.
    return localConstructor.newInstance(
      success,
      status,
      message ?: throw Util.missingProperty("message", "message", reader),
      mask0,
      null
    )
  }

  /**
   * Writing consults no mask, so fields that are null are passed straight to their adapters,
   * whether or not the key was present when the object was read.
   */
  override fun toJson(writer: JsonWriter, value_: ChangePasswordResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value_.success)
    writer.name("status")
    nullableServerStatusAdapter.toJson(writer, value_.status)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
