/*
 * Reads report JSON leniently into a ReportResponse and writes it back flat. fromJson walks the
 * top-level object once, accepting each count as a number or a numeric string, reading the same
 * counts from an optional nested data object, and skipping unknown keys. All values land in shared
 * locals, so whichever occurrence is read last wins. After parsing it derives absent students and
 * the percentage when they were missing or zero. toJson emits only top-level keys, never a data
 * object.
 */
package com.example.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class ReportResponseAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): ReportResponse {
        // These are the values used when a key is missing: status becomes error, and every count
        // and the percentage become zero, which the derivation after the loop relies on.
        var status = ServerStatus("error")
        var totalStudents = 0
        var presentStudents = 0
        var absentStudents = 0
        var attendancePercentage = 0.0
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "status" -> {
                    // Status may arrive as a boolean (true means success), as a number (exactly 1
                    // means success, anything else error) or as a string kept as given; a
                    // fractional number makes nextInt throw.
                    val tokenType = reader.peek()
                    if (tokenType == com.squareup.moshi.JsonReader.Token.BOOLEAN) {
                        status = ServerStatus(if (reader.nextBoolean()) "success" else "error")
                    } else if (tokenType == com.squareup.moshi.JsonReader.Token.NUMBER) {
                        status = ServerStatus(if (reader.nextInt() == 1) "success" else "error")
                    } else {
                        status = ServerStatus(reader.nextString())
                    }
                }
                "total_students" -> {
                    // A number is read as an int, and a string is parsed, so "25" gives 25 while
                    // "n/a" gives 0. Any other token, such as null or an array, is skipped and
                    // counts as 0. The same rule repeats for every count below.
                    when (reader.peek()) {
                        com.squareup.moshi.JsonReader.Token.NUMBER -> totalStudents = reader.nextInt()
                        com.squareup.moshi.JsonReader.Token.STRING -> totalStudents = reader.nextString().toIntOrNull() ?: 0
                        else -> {
                            reader.skipValue()
                            totalStudents = 0
                        }
                    }
                }
                "present_students" -> {
                    when (reader.peek()) {
                        com.squareup.moshi.JsonReader.Token.NUMBER -> presentStudents = reader.nextInt()
                        com.squareup.moshi.JsonReader.Token.STRING -> presentStudents = reader.nextString().toIntOrNull() ?: 0
                        else -> {
                            reader.skipValue()
                            presentStudents = 0
                        }
                    }
                }
                "absent_students" -> {
                    when (reader.peek()) {
                        com.squareup.moshi.JsonReader.Token.NUMBER -> absentStudents = reader.nextInt()
                        com.squareup.moshi.JsonReader.Token.STRING -> absentStudents = reader.nextString().toIntOrNull() ?: 0
                        else -> {
                            reader.skipValue()
                            absentStudents = 0
                        }
                    }
                }
                "attendance_percentage" -> {
                    when (reader.peek()) {
                        // The percentage follows the same rule with doubles, so "87.5" gives 87.5
                        // and an unparseable string gives 0.0.
                        com.squareup.moshi.JsonReader.Token.NUMBER -> attendancePercentage = reader.nextDouble()
                        com.squareup.moshi.JsonReader.Token.STRING -> attendancePercentage = reader.nextString().toDoubleOrNull() ?: 0.0
                        else -> {
                            reader.skipValue()
                            attendancePercentage = 0.0
                        }
                    }
                }
                "message" -> {
                    // A JSON null has to be consumed with nextNull, since nextString would throw
                    // on it.
                    if (reader.peek() == com.squareup.moshi.JsonReader.Token.NULL) {
                        reader.nextNull<Unit>()
                        message = null
                    } else {
                        message = reader.nextString()
                    }
                }
                "data" -> {
                    // The nested object is read with the same rules, but only for the four counts;
                    // status, message and any other key inside it are skipped. If data comes after
                    // the top-level counts, its values overwrite them: total_students 30 followed
                    // by data.total_students 28 ends at 28. A data value that is not an object is
                    // skipped whole.
                    if (reader.peek() == com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT) {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "total_students" -> {
                                    when (reader.peek()) {
                                        com.squareup.moshi.JsonReader.Token.NUMBER -> totalStudents = reader.nextInt()
                                        com.squareup.moshi.JsonReader.Token.STRING -> totalStudents = reader.nextString().toIntOrNull() ?: 0
                                        else -> {
                                            reader.skipValue()
                                            totalStudents = 0
                                        }
                                    }
                                }
                                "present_students" -> {
                                    when (reader.peek()) {
                                        com.squareup.moshi.JsonReader.Token.NUMBER -> presentStudents = reader.nextInt()
                                        com.squareup.moshi.JsonReader.Token.STRING -> presentStudents = reader.nextString().toIntOrNull() ?: 0
                                        else -> {
                                            reader.skipValue()
                                            presentStudents = 0
                                        }
                                    }
                                }
                                "absent_students" -> {
                                    when (reader.peek()) {
                                        com.squareup.moshi.JsonReader.Token.NUMBER -> absentStudents = reader.nextInt()
                                        com.squareup.moshi.JsonReader.Token.STRING -> absentStudents = reader.nextString().toIntOrNull() ?: 0
                                        else -> {
                                            reader.skipValue()
                                            absentStudents = 0
                                        }
                                    }
                                }
                                "attendance_percentage" -> {
                                    when (reader.peek()) {
                                        com.squareup.moshi.JsonReader.Token.NUMBER -> attendancePercentage = reader.nextDouble()
                                        com.squareup.moshi.JsonReader.Token.STRING -> attendancePercentage = reader.nextString().toDoubleOrNull() ?: 0.0
                                        else -> {
                                            reader.skipValue()
                                            attendancePercentage = 0.0
                                        }
                                    }
                                }
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } else {
                        reader.skipValue()
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // Absent students are derived only when they were missing or given as 0 and total exceeds
        // present: total 30 and present 24 yield 6. If present is not below total, the value stays
        // 0.
        if (absentStudents == 0 && totalStudents > presentStudents) {
            absentStudents = totalStudents - presentStudents
        }
        // A zero percentage with a positive total is recomputed as present over total times 100,
        // so 24 of 30 gives 80.0. A total of 0 leaves 0.0 and avoids dividing by zero.
        if (attendancePercentage == 0.0 && totalStudents > 0) {
            attendancePercentage = (presentStudents.toDouble() / totalStudents.toDouble()) * 100.0
        }

        return ReportResponse(
            status = status,
            totalStudents = totalStudents,
            presentStudents = presentStudents,
            absentStudents = absentStudents,
            attendancePercentage = attendancePercentage,
            message = message
        )
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: ReportResponse?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.beginObject()
            writer.name("status").value(value.status.value)
            writer.name("message").value(value.message)
            writer.name("total_students").value(value.totalStudents)
            writer.name("present_students").value(value.presentStudents)
            writer.name("absent_students").value(value.absentStudents)
            writer.name("attendance_percentage").value(value.attendancePercentage)
            writer.endObject()
        }
    }
}
