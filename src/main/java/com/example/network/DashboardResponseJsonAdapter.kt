/*
 * Converts between a JSON object and DashboardResponse with Moshi. fromJson requires status and
 * tracks the defaulted message and data keys in a bit mask. When both came it calls the
 * constructor directly; otherwise a cached reflective constructor receives the mask so that unseen
 * properties take their null defaults. toJson writes the three keys in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [DashboardResponse].
 */
public class DashboardResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DashboardResponse>() {
  /**
   * selectName returns a key's index in this list, so the when branches 0 to 2 in fromJson rely on
   * this order; a key not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "data")

  private val serverStatusAdapter: JsonAdapter<ServerStatus> = moshi.adapter(ServerStatus::class.java,
      emptySet(), "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableDashboardDataAdapter: JsonAdapter<DashboardData?> =
      moshi.adapter(DashboardData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<DashboardResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DashboardResponse").append(')') }

  override fun fromJson(reader: JsonReader): DashboardResponse {
    var status: ServerStatus? = null
    var message: String? = null
    var data_: DashboardData? = null
    // Every bit starts set; message clears bit 1 and data clears bit 2. Bit 0 belongs to status,
    // which has no default, and is never cleared.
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
        2 -> {
          data_ = nullableDashboardDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
      }
    }
    reader.endObject()
    // -1 with bits 1 and 2 cleared is 0xfffffff9: both defaulted keys appeared, even if null.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DashboardResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        message = message,
        data = data_
      )
    }
    val localConstructor: Constructor<DashboardResponse> = this.constructorRef ?:
        DashboardResponse::class.java.getDeclaredConstructor(ServerStatus::class.java,
        String::class.java, DashboardData::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Bits still set in mask0 make the default-argument constructor use the defaults for those
    // slots; the trailing null fills the marker slot.
    return localConstructor.newInstance(
      status ?: throw Util.missingProperty("status", "status", reader),
      message,
      data_,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: DashboardResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    serverStatusAdapter.toJson(writer, value_.status)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("data")
    nullableDashboardDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
