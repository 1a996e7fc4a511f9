/*
 * Converts DashboardData to and from JSON with Moshi's streaming reader and writer, matching each
 * snake_case key by its index in one options table. fromJson gathers values into locals and
 * records in a bitmask which keys appeared. If all eleven keys appeared, it calls the primary
 * constructor. Otherwise it uses reflection to call the Kotlin constructor that fills in declared
 * defaults for the masked parameters. toJson always writes every field, and the options order,
 * mask bits and constructor argument order must all agree.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DashboardDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DashboardData>() {
    /**
     * Key order here fixes the indices that selectName returns. The when branches and mask bits in
     * fromJson depend on those indices, so adding a field means changing all three together.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("total_students", "total_teachers", "today_in",
            "today_out", "morning_attendance", "afternoon_attendance", "present_students",
            "late_arrivals", "average_duration_minutes", "pending_sync", "top_teachers")

    /**
     * One Int adapter is shared by all ten count fields, for both reading and writing.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "totalStudents")

    private val listOfTopTeacherInfoAdapter: JsonAdapter<List<TopTeacherInfo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TopTeacherInfo::class.java),
            emptySet(), "topTeachers")

    @Volatile
    private var constructorRef: Constructor<DashboardData>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DashboardData").append(')')
    }

    /**
     * Expects a JSON object, and beginObject throws on any other token. Keys may come in any order
     * and a repeated key overwrites the earlier value. An explicit JSON null for a known key
     * throws instead of falling back to the default.
     */
    override fun fromJson(reader: JsonReader): DashboardData? {
        // These starting values are only placeholders. A field whose key never appears keeps its
        // mask bit set, so the constructor below ignores the placeholder and applies the class's
        // own default.
        var totalStudents: Int? = 0
        var totalTeachers: Int? = 0
        var todayIn: Int? = 0
        var todayOut: Int? = 0
        var morningAttendance: Int? = 0
        var afternoonAttendance: Int? = 0
        var presentStudents: Int? = 0
        var lateArrivals: Int? = 0
        var averageDurationMinutes: Int? = 0
        var pendingSync: Int? = 0
        var topTeachers: List<TopTeacherInfo>? = null
        // All bits start set, and reading a key clears that key's bit: bit 0 for total_students up
        // to bit 10 for top_teachers. Bits still set at the end name the parameters that take
        // defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    totalStudents = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "totalStudents", "total_students", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    totalTeachers = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "totalTeachers", "total_teachers", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    todayIn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("todayIn",
                            "today_in", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    todayOut = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("todayOut",
                            "today_out", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    morningAttendance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "morningAttendance", "morning_attendance", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    afternoonAttendance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "afternoonAttendance", "afternoon_attendance", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    presentStudents = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "presentStudents", "present_students", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    lateArrivals = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "lateArrivals", "late_arrivals", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    averageDurationMinutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("averageDurationMinutes",
                            "average_duration_minutes", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    pendingSync = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pendingSync",
                            "pending_sync", reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    topTeachers = listOfTopTeacherInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("topTeachers", "top_teachers", reader)
                    // Bit 10 is the last of the eleven tracked bits; the full-object check below
                    // expects bits 0 through 10 to be cleared.
                    mask0 = mask0 and 0x00000400.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are dropped together with their whole value, nested objects
                    // included, so extra fields in the JSON don't fail the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFF800 is -1 with the low eleven bits cleared, meaning every key was present, so the
        // primary constructor is called directly and the !! casts cannot fail. For example, JSON
        // holding only total_students and top_teachers leaves mask0 at 0xFFFFFBFE, which fails
        // this check and takes the reflective path.
        if (mask0 == 0xFFFFF800.toInt()) {
            return DashboardData(
                    totalStudents = totalStudents!!,
                    totalTeachers = totalTeachers!!,
                    todayIn = todayIn!!,
                    todayOut = todayOut!!,
                    morningAttendance = morningAttendance!!,
                    afternoonAttendance = afternoonAttendance!!,
                    presentStudents = presentStudents!!,
                    lateArrivals = lateArrivals!!,
                    averageDurationMinutes = averageDurationMinutes!!,
                    pendingSync = pendingSync!!,
                    topTeachers = topTeachers!!
            )
        } else {
            // The parameter list is the ten Ints and the List, then an Int bitmask and the
            // default-constructor marker. This is how Kotlin exposes a constructor that
            // substitutes declared defaults for every parameter whose mask bit is set.
            val localConstructor: Constructor<DashboardData> = this.constructorRef ?:
                    DashboardData::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
                    Int::class.java, Int::class.java, Int::class.java, Int::class.java,
                    Int::class.java, Int::class.java, Int::class.java, Int::class.java,
                    List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Passing mask0 tells the constructor which arguments to replace. In the example above
            // bits 1 to 9 are set, so those nine counts become 0 and the two values that were read
            // are kept; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                    totalStudents,
                    totalTeachers,
                    todayIn,
                    todayOut,
                    morningAttendance,
                    afternoonAttendance,
                    presentStudents,
                    lateArrivals,
                    averageDurationMinutes,
                    pendingSync,
                    topTeachers,
                    mask0,
                    null
            )
        }
    }

    /**
     * Writes all eleven keys in options order, including fields still at their defaults, so the
     * output always has the full shape. A null value throws, so callers that need to write null
     * must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: DashboardData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total_students")
        intAdapter.toJson(writer, value_.totalStudents)
        writer.name("total_teachers")
        intAdapter.toJson(writer, value_.totalTeachers)
        writer.name("today_in")
        intAdapter.toJson(writer, value_.todayIn)
        writer.name("today_out")
        intAdapter.toJson(writer, value_.todayOut)
        writer.name("morning_attendance")
        intAdapter.toJson(writer, value_.morningAttendance)
        writer.name("afternoon_attendance")
        intAdapter.toJson(writer, value_.afternoonAttendance)
        writer.name("present_students")
        intAdapter.toJson(writer, value_.presentStudents)
        writer.name("late_arrivals")
        intAdapter.toJson(writer, value_.lateArrivals)
        writer.name("average_duration_minutes")
        intAdapter.toJson(writer, value_.averageDurationMinutes)
        writer.name("pending_sync")
        intAdapter.toJson(writer, value_.pendingSync)
        writer.name("top_teachers")
        listOfTopTeacherInfoAdapter.toJson(writer, value_.topTeachers)
        writer.endObject()
    }
}
