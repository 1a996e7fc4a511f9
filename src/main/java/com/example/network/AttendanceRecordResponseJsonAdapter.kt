/*
 * Converts attendance records between JSON objects and AttendanceRecordResponse using Moshi's
 * streaming reader and writer. Reading matches each key against a fixed options table and stores
 * the decoded value in a local. The record is built only after the object closes, so every key
 * must appear with a non-null value. Writing emits all twelve keys in a fixed order, using the
 * same names the reader expects. Two child adapters are fetched from the Moshi instance once at
 * construction: one for Int, and one shared by every String field.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AttendanceRecordResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AttendanceRecordResponse>() {
    /**
     * The capacity of 46 is the exact output length: "GeneratedJsonAdapter(" is 21 characters, the
     * class name 24 and the closing parenthesis 1.
     */
    public override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("AttendanceRecordResponse").append(')')
        }

    /**
     * selectName returns a key's position in this list, so the order here must match the numbered
     * branches in fromJson: "id" is 0, "student_ref" is 1, and so on through "accuracy" at 11.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "student_ref",
        "student_id", "student_name", "teacher_id", "teacher_name", "teacher_username", "scan_date",
        "scan_time", "latitude", "longitude", "accuracy")

    /**
     * Reads and writes the numeric id, the only non-String property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    /**
     * A single String adapter is reused for all eleven text fields, since they share one type and
     * no qualifiers.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "studentRef")

    /**
     * Decodes one object in a single pass, collecting values into locals and constructing the
     * record at the end.
     */
    public override fun fromJson(reader: JsonReader): AttendanceRecordResponse {
        // Each local stays null until its key is read, which is how a key that never appeared is
        // detected after the loop.
        var id: Int? = null
        var studentRef: String? = null
        var studentId: String? = null
        var studentName: String? = null
        var teacherId: String? = null
        var teacherName: String? = null
        var teacherUsername: String? = null
        var scanDate: String? = null
        var scanTime: String? = null
        var latitude: String? = null
        var longitude: String? = null
        var accuracy: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Any key outside the options table yields -1, and both its name and value are
            // skipped; for example, {"extra": 1} among the fields is ignored without error.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws immediately, naming the property, the JSON key and
                // the reader's path. If a key repeats, the later value overwrites the earlier one.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> studentRef = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studentRef",
                        "student_ref", reader)
                2 -> studentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studentId",
                        "student_id", reader)
                3 -> studentName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studentName",
                        "student_name", reader)
                4 -> teacherId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teacherId",
                        "teacher_id", reader)
                5 -> teacherName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teacherName",
                        "teacher_name", reader)
                6 -> teacherUsername = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teacherUsername",
                        "teacher_username", reader)
                7 -> scanDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scanDate",
                        "scan_date", reader)
                8 -> scanTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scanTime",
                        "scan_time", reader)
                9 -> latitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
                        "latitude", reader)
                10 -> longitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
                        "longitude", reader)
                11 -> accuracy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accuracy",
                        "accuracy", reader)
            }
        }
        // The object is closed before the presence checks, so a missing key is reported only after
        // the whole object has been consumed. For example, omitting "accuracy" lets the loop
        // finish and then throws on accuracy.
        reader.endObject()
        return AttendanceRecordResponse(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            studentRef = studentRef ?: throw Util.missingProperty("studentRef", "student_ref",
                reader),
            studentId = studentId ?: throw Util.missingProperty("studentId", "student_id", reader),
            studentName = studentName ?: throw Util.missingProperty("studentName", "student_name",
                reader),
            teacherId = teacherId ?: throw Util.missingProperty("teacherId", "teacher_id", reader),
            teacherName = teacherName ?: throw Util.missingProperty("teacherName", "teacher_name",
                reader),
            teacherUsername = teacherUsername ?: throw Util.missingProperty("teacherUsername",
                "teacher_username", reader),
            scanDate = scanDate ?: throw Util.missingProperty("scanDate", "scan_date", reader),
            scanTime = scanTime ?: throw Util.missingProperty("scanTime", "scan_time", reader),
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            accuracy = accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: AttendanceRecordResponse?): Unit {
        if (value_ == null) {
            // A null record is refused rather than written as JSON null; wrapping the adapter with
            // nullSafe handles nulls before this method is called.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order, so a record written here can be read back by
        // fromJson.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("student_ref")
        stringAdapter.toJson(writer, value_.studentRef)
        writer.name("student_id")
        stringAdapter.toJson(writer, value_.studentId)
        writer.name("student_name")
        stringAdapter.toJson(writer, value_.studentName)
        writer.name("teacher_id")
        stringAdapter.toJson(writer, value_.teacherId)
        writer.name("teacher_name")
        stringAdapter.toJson(writer, value_.teacherName)
        writer.name("teacher_username")
        stringAdapter.toJson(writer, value_.teacherUsername)
        writer.name("scan_date")
        stringAdapter.toJson(writer, value_.scanDate)
        writer.name("scan_time")
        stringAdapter.toJson(writer, value_.scanTime)
        writer.name("latitude")
        stringAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        stringAdapter.toJson(writer, value_.longitude)
        writer.name("accuracy")
        stringAdapter.toJson(writer, value_.accuracy)
        writer.endObject()
    }
}
