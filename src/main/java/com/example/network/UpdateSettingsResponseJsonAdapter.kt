/*
 * Reads and writes UpdateSettingsResponse as a JSON object with the keys status, message and data.
 * Each field goes to an adapter taken from Moshi once, at construction. For its @JsonClass type,
 * Moshi supplies UpdateSettingsResponseDataJsonAdapter to handle data. Only status is required.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateSettingsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateSettingsResponse>() {
    /**
     * Indexes 0, 1 and 2 here match the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "data")

    private val serverStatusAdapter: JsonAdapter<ServerStatus> =
        moshi.adapter(ServerStatus::class.java, emptySet(), "status")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")
    private val nullableUpdateSettingsResponseDataAdapter: JsonAdapter<UpdateSettingsResponseData?> =
        moshi.adapter(UpdateSettingsResponseData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(${"UpdateSettingsResponse"})"

    override fun fromJson(reader: JsonReader): UpdateSettingsResponse {
        return reader.run {
            var status: ServerStatus? = null

            var message: String? = null

            var data: UpdateSettingsResponseData? = null

            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> {
                        // An explicit JSON null for status fails at once with an unexpected-null
                        // error that names the reader's path.
                        status = serverStatusAdapter.fromJson(this)
                            ?: throw Util.unexpectedNull("status", "status", reader)
                    }
                    1 -> {
                        message = nullableStringAdapter.fromJson(this)
                    }
                    2 -> {
                        // A null or absent data object leaves data null, and the nested adapter
                        // skips unknown keys inside it.
                        data = nullableUpdateSettingsResponseDataAdapter.fromJson(this)
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // Example: {"message":"ok"} reaches this point with status still null and throws a
            // missing-property error, while message and data need no check.
            UpdateSettingsResponse(
                status = status ?: throw Util.missingProperty("status", "status", reader),
                message = message,
                data = data
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UpdateSettingsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            writer.name("status")
            // The non-null status is always written, and message and data are written the same way
            // even when null, subject to the writer's serializeNulls setting.
            serverStatusAdapter.toJson(writer, value.status)
            writer.name("message")
            nullableStringAdapter.toJson(writer, value.message)
            writer.name("data")
            nullableUpdateSettingsResponseDataAdapter.toJson(writer, value.data)
            endObject()
        }
    }
}
