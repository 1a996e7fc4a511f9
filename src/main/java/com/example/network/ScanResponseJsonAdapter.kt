/*
 * Converts between a JSON object and ScanResponse with Moshi. fromJson requires status and tracks
 * the defaulted message key in a bit mask. When message came it calls the constructor directly;
 * otherwise a cached reflective constructor receives the mask so that message takes its null
 * default. toJson writes status and message in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [ScanResponse].
 */
public class ScanResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScanResponse>() {
  /**
   * Index 0 is status and index 1 is message in the when branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message")

  private val serverStatusAdapter: JsonAdapter<ServerStatus> = moshi.adapter(ServerStatus::class.java,
      emptySet(), "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ScanResponse>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ScanResponse").append(')') }

  override fun fromJson(reader: JsonReader): ScanResponse {
    var status: ServerStatus? = null
    var message: String? = null
    // Every bit starts set; only message clears one (bit 1).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null status throws here, while an absent status is caught only when the
          // object is built.
          status = serverStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
      }
    }
    reader.endObject()
    // -1 with bit 1 cleared is 0xfffffffd: message appeared, even if null.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScanResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        message = message
      )
    }
    val localConstructor: Constructor<ScanResponse> = this.constructorRef ?:
        ScanResponse::class.java.getDeclaredConstructor(ServerStatus::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // A set bit 1 makes the default-argument constructor use message's default of null; the
    // trailing null fills the marker slot.
    return localConstructor.newInstance(
      status ?: throw Util.missingProperty("status", "status", reader),
      message,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ScanResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    serverStatusAdapter.toJson(writer, value_.status)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
