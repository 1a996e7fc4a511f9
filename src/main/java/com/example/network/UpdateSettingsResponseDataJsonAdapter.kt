/*
 * Reads and writes UpdateSettingsResponseData as a JSON object with the keys updated and failed,
 * both optional integers. One Int adapter from Moshi, built once per instance, handles both
 * values. Keys that the options table does not list are dropped on read.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpdateSettingsResponseDataJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateSettingsResponseData>() {
    /**
     * Order matters: selectName returns 0 for updated and 1 for failed, and the when in fromJson
     * relies on that.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("updated", "failed")

    /**
     * The boxed Int type lets a JSON null come back as a Kotlin null, and the same instance serves
     * both fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "updated"
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"UpdateSettingsResponseData"})"

    override fun fromJson(reader: JsonReader): UpdateSettingsResponseData {
        return reader.run {
            var updated: Int? = null
            var failed: Int? = null
            beginObject()
            while (hasNext()) {
                // A key seen twice overwrites the earlier value, and a key never seen leaves its
                // field null.
                when (selectName(options)) {
                    0 -> {
                        updated = nullableIntAdapter.fromJson(this)
                    }
                    1 -> {
                        failed = nullableIntAdapter.fromJson(this)
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            UpdateSettingsResponseData(
                updated = updated,
                failed = failed
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UpdateSettingsResponseData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            // Both names are always written, and the writer's serializeNulls setting decides
            // whether a null count appears as null or is dropped.
            writer.name("updated")
            nullableIntAdapter.toJson(writer, value.updated)
            writer.name("failed")
            nullableIntAdapter.toJson(writer, value.failed)
            endObject()
        }
    }
}
