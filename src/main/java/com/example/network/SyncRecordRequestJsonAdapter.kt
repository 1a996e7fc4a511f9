/*
 * Converts SyncRecordRequest objects to and from JSON objects with Moshi, mapping each snake_case
 * key to its property. fromJson matches keys against a fixed options table and reads each value
 * with a shared delegate adapter. It also records in a bitmask which defaulted properties
 * appeared. After the object closes, it calls the plain constructor if all of them appeared, or
 * else the Kotlin synthetic defaults constructor, found by reflection and cached. toJson writes
 * all fifteen keys in one fixed order. Required keys that are missing or null raise Moshi errors
 * naming both the property and the key.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for [SyncRecordRequest].
 */
class SyncRecordRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SyncRecordRequest>() {

    /**
     * The order of names is the contract with fromJson: selectName returns the index in this list,
     * so index 8 is attendance_type and index 14 is location; reordering means changing the when
     * branches and the mask bits together.
     */
    private val options = JsonReader.Options.of(
        "scan_id", "student_ref", "latitude", "longitude", "accuracy",
        "device_id", "attendance_date", "attendance_time", "attendance_type",
        "session", "arrival_time", "departure_time", "scan_mode",
        "force_departure", "location"
    )

    /**
     * The delegate adapters are created once per adapter instance and shared by every read and
     * write; intAdapter uses the primitive int class so it matches the non-null Int property.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "scanId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "arrivalTime")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "forceDeparture")

    @Volatile private var constructorRef: Constructor<SyncRecordRequest>? = null

    override fun fromJson(reader: JsonReader): SyncRecordRequest? {
        var scanId: String? = null
        var studentRef: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var accuracy: String? = null
        var deviceId: String? = null
        var attendanceDate: String? = null
        var attendanceTime: String? = null
        var attendanceType: String? = null
        var session: String? = null
        var arrivalTime: String? = null
        var departureTime: String? = null
        var scanMode: String? = null
        // This starts at 0 rather than null so the fast path's non-null assertion holds; when
        // force_departure is absent, its bit stays set and the constructor's own default is used
        // instead.
        var forceDeparture: Int? = DEFAULT_FORCE_DEPARTURE
        var location: String? = null

        // Each bit cleared marks a defaulted property that was present in the JSON
        var mask0 = DEFAULT_MASK

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a key not in options; the unknown name and its whole value
            // are then skipped, so extra fields in the payload are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a non-null property raises unexpectedNull, naming the Kotlin
                // property and its JSON key; a key that is missing entirely is only detected after
                // the loop.
                0 -> scanId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scanId", "scan_id", reader)
                1 -> studentRef = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studentRef", "student_ref", reader)
                2 -> latitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                3 -> longitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                4 -> accuracy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accuracy", "accuracy", reader)
                5 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                6 -> attendanceDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attendanceDate", "attendance_date", reader)
                7 -> attendanceTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attendanceTime", "attendance_time", reader)
                8 -> {
                    attendanceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attendanceType", "attendance_type", reader)
                    // Bit positions follow parameter positions: attendanceType is parameter 8, so
                    // its bit is 1 shl 8 = 0x100, and location at parameter 14 is 0x4000.
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    session = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("session", "session", reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    // Unlike the other branches, this one accepts an explicit JSON null and still
                    // clears the bit, so the property ends up null, the same value its default
                    // would give.
                    arrivalTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    departureTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    scanMode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scanMode", "scan_mode", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    forceDeparture = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("forceDeparture", "force_departure", reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    location = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
                    mask0 = mask0 and 0x4000.inv()
                }
            }
        }
        reader.endObject()

        // Example: when every defaulted key is present, bits 0x100 through 0x4000 (32512 together)
        // are cleared from -1, giving -32513, so the plain constructor runs. Its non-null
        // assertions are sound because each bit is cleared only after its variable is set.
        if (mask0 == DEFAULT_MASK_FINAL) {
            return SyncRecordRequest(
                scanId = scanId ?: throw Util.missingProperty("scanId", "scan_id", reader),
                studentRef = studentRef ?: throw Util.missingProperty("studentRef", "student_ref", reader),
                latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                accuracy = accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader),
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
                attendanceDate = attendanceDate ?: throw Util.missingProperty("attendanceDate", "attendance_date", reader),
                attendanceTime = attendanceTime ?: throw Util.missingProperty("attendanceTime", "attendance_time", reader),
                attendanceType = attendanceType!!,
                session = session!!,
                arrivalTime = arrivalTime,
                departureTime = departureTime,
                scanMode = scanMode!!,
                forceDeparture = forceDeparture!!,
                location = location!!
            )
        } else {
            // Some defaulted properties are missing: use the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val constructor = (constructorRef ?: SyncRecordRequest::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType!!,
                String::class.java, Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it })
            // Example: if session and location are absent, bits 0x200 and 0x4000 stay set in
            // mask0, so the synthetic constructor fills in "MORNING" and "Unknown Location" and
            // uses the parsed values for the rest. The trailing null is the constructor's marker
            // argument, and the argument order must match the parameter types looked up above.
            return constructor.newInstance(
                scanId ?: throw Util.missingProperty("scanId", "scan_id", reader),
                studentRef ?: throw Util.missingProperty("studentRef", "student_ref", reader),
                latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader),
                deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
                attendanceDate ?: throw Util.missingProperty("attendanceDate", "attendance_date", reader),
                attendanceTime ?: throw Util.missingProperty("attendanceTime", "attendance_time", reader),
                attendanceType,
                session,
                arrivalTime,
                departureTime,
                scanMode,
                forceDeparture,
                location,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SyncRecordRequest?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every property is written on each call, defaulted ones included, in the same order as
        // the options table; arrival_time and departure_time go through the nullable adapter
        // because they may hold null.
        writer.name("scan_id"); stringAdapter.toJson(writer, value.scanId)
        writer.name("student_ref"); stringAdapter.toJson(writer, value.studentRef)
        writer.name("latitude"); stringAdapter.toJson(writer, value.latitude)
        writer.name("longitude"); stringAdapter.toJson(writer, value.longitude)
        writer.name("accuracy"); stringAdapter.toJson(writer, value.accuracy)
        writer.name("device_id"); stringAdapter.toJson(writer, value.deviceId)
        writer.name("attendance_date"); stringAdapter.toJson(writer, value.attendanceDate)
        writer.name("attendance_time"); stringAdapter.toJson(writer, value.attendanceTime)
        writer.name("attendance_type"); stringAdapter.toJson(writer, value.attendanceType)
        writer.name("session"); stringAdapter.toJson(writer, value.session)
        writer.name("arrival_time"); nullableStringAdapter.toJson(writer, value.arrivalTime)
        writer.name("departure_time"); nullableStringAdapter.toJson(writer, value.departureTime)
        writer.name("scan_mode"); stringAdapter.toJson(writer, value.scanMode)
        writer.name("force_departure"); intAdapter.toJson(writer, value.forceDeparture)
        writer.name("location"); stringAdapter.toJson(writer, value.location)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SyncRecordRequest)"

    companion object {
        private const val DEFAULT_FORCE_DEPARTURE = 0
        /**
         * Starting with every bit set treats each defaulted property as absent until its key is
         * read; the constructor reads only the bits of parameters that declare defaults, so the
         * bits for the eight required ones have no effect.
         */
        private const val DEFAULT_MASK = -1
        // All defaulted properties (bits 0x100..0x4000) were present
        private const val DEFAULT_MASK_FINAL = -32513
    }
}
