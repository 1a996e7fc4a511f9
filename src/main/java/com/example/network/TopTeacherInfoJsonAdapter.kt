/*
 * Reads and writes TopTeacherInfo as a JSON object keyed teacher_id, teacher_name and total_scans.
 * fromJson clears one mask0 bit per key it sees. It rejects an explicit JSON null for any key,
 * since none of the properties is nullable. With all three keys present the primary constructor
 * runs. Otherwise the cached default-argument constructor gets mask0 and fills each missing
 * property with 0 or an empty string.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [TopTeacherInfo].
 */
public class TopTeacherInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TopTeacherInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("teacher_id", "teacher_name", "total_scans")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "teacherId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "teacherName")

    @Volatile
    private var constructorRef: Constructor<TopTeacherInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TopTeacherInfo"})"

    override fun fromJson(reader: JsonReader): TopTeacherInfo {
        // These starting values of 0 are never used as results: when a key is absent its mask bit
        // stays set, and the constructor's own default is applied instead.
        var teacherId: Int = 0
        var teacherName: String? = null
        var totalScans: Int = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    teacherId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teacherId", "teacher_id",
                        reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    teacherName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teacherName",
                        "teacher_name", reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    totalScans = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalScans",
                        "total_scans", reader)
                    // $mask is inverted
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // All three bits are cleared here. The cast on teacherName holds because bit 1 is cleared
        // only after a non-null name is stored.
        if (mask0 == 0xFFFFFFF8.toInt()) {
            return TopTeacherInfo(
                teacherId = teacherId,
                teacherName = teacherName as String,
                totalScans = totalScans
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TopTeacherInfo> = this.constructorRef ?:
                TopTeacherInfo::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                    Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Example: {"teacher_id":7} leaves mask0 at 0xFFFFFFFE. teacherName arrives as null
            // with bit 1 set, so the default empty string is used, and totalScans becomes 0.
            return localConstructor.newInstance(teacherId, teacherName, totalScans, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: TopTeacherInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is non-null, so all three keys are always written with values.
        writer.beginObject()
        writer.name("teacher_id")
        intAdapter.toJson(writer, value_.teacherId)
        writer.name("teacher_name")
        stringAdapter.toJson(writer, value_.teacherName)
        writer.name("total_scans")
        intAdapter.toJson(writer, value_.totalScans)
        writer.endObject()
    }
}
