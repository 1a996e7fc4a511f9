/*
 * Reads and writes SyncResponse as a JSON object, handing each field to an adapter obtained from
 * the Moshi instance, including the SyncResponseData adapter for data. fromJson requires status
 * and message, which have no defaults, and tracks only synced_ids and data in mask0. If both
 * optional keys appeared, the primary constructor is used. Otherwise the cached default-argument
 * constructor receives mask0, so missing optional fields fall back to null. toJson writes all four
 * keys in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [SyncResponse].
 */
public class SyncResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SyncResponse>() {
    /**
     * Index order here drives the when branches: synced_ids maps to index 2 and data to 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "synced_ids", "data")

    private val serverStatusAdapter: JsonAdapter<ServerStatus> = moshi.adapter(ServerStatus::class.java, emptySet(),
        "status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(),
        "syncedIds")

    private val nullableSyncResponseDataAdapter: JsonAdapter<SyncResponseData?> =
        moshi.adapter(SyncResponseData::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<SyncResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"SyncResponse"})"

    override fun fromJson(reader: JsonReader): SyncResponse {
        var status: ServerStatus? = null
        var message: String? = null
        var syncedIds: List<Int>? = null
        var data: SyncResponseData? = null
        // Bits 0 and 1 belong to status and message and are never cleared here.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for status fails at once; an absent key is caught
                    // later by missingProperty.
                    status = serverStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
                        reader)
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
                        reader)
                }
                2 -> {
                    syncedIds = nullableListOfIntAdapter.fromJson(reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    data = nullableSyncResponseDataAdapter.fromJson(reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF3 has bits 2 and 3 cleared, meaning synced_ids and data both appeared; bits 0
        // and 1 stay set in every case. Example: a body with only status and message leaves mask0
        // at -1, so the reflective branch builds the object with both optional fields defaulted.
        if (mask0 == 0xFFFFFFF3.toInt()) {
            return SyncResponse(
                status = status ?: throw Util.missingProperty("status", "status", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                syncedIds = syncedIds,
                data = data
            )
        } else {
            // Looked up once and cached. The trailing Int and marker parameters are the default
            // mask and the Kotlin default-argument placeholder, passed below as mask0 and null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SyncResponse> = this.constructorRef ?:
                SyncResponse::class.java.getDeclaredConstructor(ServerStatus::class.java, String::class.java,
                    List::class.java, SyncResponseData::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                status ?: throw Util.missingProperty("status", "status", reader),
                message ?: throw Util.missingProperty("message", "message", reader),
                syncedIds,
                data,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SyncResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in declaration order, each through the same adapter that fromJson
        // uses.
        writer.beginObject()
        writer.name("status")
        serverStatusAdapter.toJson(writer, value_.status)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("synced_ids")
        nullableListOfIntAdapter.toJson(writer, value_.syncedIds)
        writer.name("data")
        nullableSyncResponseDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
