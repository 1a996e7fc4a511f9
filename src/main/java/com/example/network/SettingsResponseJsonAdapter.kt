/*
 * Reads and writes the settings reply envelope. status must be present and non-null or parsing
 * fails, while message and data may be missing or null. The nested settings object is handed to
 * whatever adapter Moshi supplies for SettingsData.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SettingsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SettingsResponse>() {
  /**
   * Indexes 0 to 2 map to status, message and data in the when block below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "data")

  private val serverStatusAdapter: JsonAdapter<ServerStatus> =
      moshi.adapter<ServerStatus>(ServerStatus::class.java, emptySet(), "status")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "message")

  private val nullableSettingsDataAdapter: JsonAdapter<SettingsData?> =
      moshi.adapter<SettingsData?>(SettingsData::class.java, emptySet(), "data")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SettingsResponse").append(')') }

  public override fun fromJson(reader: JsonReader): SettingsResponse {
    var status: ServerStatus? = null
    var message: String? = null
    var data_: SettingsData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             // An explicit JSON null for status fails immediately here, whereas a missing status
             // key is only detected after the whole object has been read.
             status = serverStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                 "status", reader)
        }
        1 -> message = nullableStringAdapter.fromJson(reader)
        // If a key repeats, the later value overwrites the earlier one.
        2 -> data_ = nullableSettingsDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing status raises an error naming the property; message and data stay null when
    // absent.
    return SettingsResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        message = message,
        data = data_,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SettingsResponse?) {
    // Writes all three keys in fixed order; a null envelope is refused rather than written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    serverStatusAdapter.toJson(writer, value_.status)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("data")
    nullableSettingsDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
