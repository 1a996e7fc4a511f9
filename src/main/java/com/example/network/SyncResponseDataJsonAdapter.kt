/*
 * Reads and writes SyncResponseData as a JSON object with keys synced, skipped and failed.
 * fromJson walks the object and matches each key against options. It stores each value and clears
 * one bit in mask0 per key seen, and skips unknown keys. When every key was seen it calls the
 * primary constructor. Otherwise it calls the Kotlin default-argument constructor, found by
 * reflection and cached in constructorRef, so that unseen properties take their declared defaults.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [SyncResponseData].
 */
public class SyncResponseDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SyncResponseData>() {
    /**
     * selectName returns an index into this list, so its order must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("synced", "skipped", "failed")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "synced")

    @Volatile
    private var constructorRef: Constructor<SyncResponseData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"SyncResponseData"})"

    override fun fromJson(reader: JsonReader): SyncResponseData {
        var synced: Int? = null
        var skipped: Int? = null
        var failed: Int? = null
        // Every bit starts set; a bit still set later tells the default-argument constructor to
        // use that property's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    synced = nullableIntAdapter.fromJson(reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    skipped = nullableIntAdapter.fromJson(reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    failed = nullableIntAdapter.fromJson(reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // This is equal only when bits 0 to 2 are all cleared, meaning all three keys appeared.
        // Example: {"synced":3} leaves mask0 at 0xFFFFFFFE, so the reflective branch runs and
        // skipped and failed default to null.
        if (mask0 == 0xFFFFFFF8.toInt()) {
            return SyncResponseData(synced, skipped, failed)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SyncResponseData> = this.constructorRef ?:
                SyncResponseData::class.java.getDeclaredConstructor(Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(synced, skipped, failed, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: SyncResponseData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("synced")
        nullableIntAdapter.toJson(writer, value_.synced)
        writer.name("skipped")
        nullableIntAdapter.toJson(writer, value_.skipped)
        writer.name("failed")
        nullableIntAdapter.toJson(writer, value_.failed)
        writer.endObject()
    }
}
