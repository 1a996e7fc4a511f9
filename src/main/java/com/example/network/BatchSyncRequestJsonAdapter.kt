/*
 * Converts a BatchSyncRequest to and from a JSON object whose single "records" key holds a list of
 * SyncRecordRequest, and hands the list itself to an adapter obtained from the Moshi instance.
 * Reading walks the object's keys, keeps the list and skips any other key. Writing always emits
 * exactly that one key.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BatchSyncRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BatchSyncRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("records")

  private val listOfSyncRecordRequestAdapter: JsonAdapter<List<SyncRecordRequest>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SyncRecordRequest::class.java),
      emptySet(), "records")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BatchSyncRequest").append(')') }

  override fun fromJson(reader: JsonReader): BatchSyncRequest {
    var records: List<SyncRecordRequest>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "records" and -1 for any name not in options. A repeated
      // "records" key overwrites the earlier list.
      when (reader.selectName(options)) {
        0 -> {
          records = listOfSyncRecordRequestAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("records", "records", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A JSON null for records fails as soon as it is read, while an absent key only fails here,
    // after the whole object has been consumed.
    return BatchSyncRequest(
      records = records ?: throw Util.missingProperty("records", "records", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BatchSyncRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("records")
    listOfSyncRecordRequestAdapter.toJson(writer, value_.records)
    writer.endObject()
  }
}
