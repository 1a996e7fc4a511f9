/*
 * Converts between a bare JSON primitive and ServerStatus with Moshi. Unlike the other adapters
 * this one reads no object: fromJson peeks the token and maps a boolean (true is success), a
 * number (exactly 1 is success, as ReportResponseAdapter does for its status key) or a string
 * (kept as given) to a ServerStatus. A JSON null or any other token fails. toJson writes the
 * status word as a plain string.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A [JsonAdapter] for [ServerStatus]. The Moshi parameter is unused but keeps the constructor
 * shape Moshi looks for when it finds this class by name.
 */
@Suppress("UNUSED_PARAMETER")
public class ServerStatusJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ServerStatus>() {
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ServerStatus").append(')') }

  override fun fromJson(reader: JsonReader): ServerStatus {
    return when (reader.peek()) {
      JsonReader.Token.BOOLEAN -> ServerStatus(if (reader.nextBoolean()) "success" else "error")
      // A fractional number makes nextInt throw, so 1.5 fails rather than reading as error.
      JsonReader.Token.NUMBER -> ServerStatus(if (reader.nextInt() == 1) "success" else "error")
      JsonReader.Token.STRING -> ServerStatus(reader.nextString())
      JsonReader.Token.NULL -> throw Util.unexpectedNull("value", "status", reader)
      else -> throw JsonDataException(
          "Expected a string, boolean or number for status but was ${reader.peek()} at path ${reader.path}")
    }
  }

  override fun toJson(writer: JsonWriter, value_: ServerStatus?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.value(value_.value)
  }
}
