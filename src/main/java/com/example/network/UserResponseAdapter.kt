/*
 * Decodes UserResponse from loosely shaped JSON and encodes it back. fromJson seeds every field
 * with a default, reads the object key by key, accepts key aliases and coerces mixed value types,
 * then builds the object once at the end. toJson writes the keys id and fullname, which fromJson
 * also accepts, so its output reads back in. The annotated methods apply once an instance is added
 * to a Moshi builder.
 */
package com.example.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.util.Locale

class UserResponseAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): UserResponse {
        // Defaults used when a key is absent: id -1, an empty username, role Teacher, status
        // Active and name null.
        var id = -1
        var username = ""
        var role = "Teacher"
        var status = "Active"
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Later duplicates or aliases overwrite earlier ones, so a reply with both user_id and
            // id keeps whichever comes last.
            when (reader.nextName()) {
                "user_id", "id" -> {
                    id = when (reader.peek()) {
                        JsonReader.Token.NUMBER -> reader.nextInt()
                        // Example: "42" gives 42 and "abc" gives -1, but a number that is not a
                        // whole int, such as 2.5, makes nextInt throw.
                        JsonReader.Token.STRING -> reader.nextString().toIntOrNull() ?: -1
                        else -> { reader.skipValue(); -1 }
                    }
                }
                "username" -> {
                    if (reader.peek() == JsonReader.Token.NULL) { reader.nextNull<Unit>(); username = "" }
                    else username = reader.nextString()
                }
                "fullname", "name" -> {
                    if (reader.peek() == JsonReader.Token.NULL) { reader.nextNull<Unit>(); name = null }
                    else name = reader.nextString()
                }
                "role" -> {
                    val raw = if (reader.peek() == JsonReader.Token.NULL) { reader.nextNull<Unit>(); "Teacher" }
                    else reader.nextString()
                    // Example: " ADMIN " becomes Admin, "coach" becomes Coach, and a null role
                    // reads as Teacher.
                    role = when (raw.trim().lowercase(Locale.ROOT)) {
                        "admin" -> "Admin"
                        "principal" -> "Principal"
                        "teacher" -> "Teacher"
                        else -> raw.trim().replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                    }
                }
                "status" -> {
                    status = when (reader.peek()) {
                        // Only 1 means Active, so 0 or 2 give Disabled, while strings such as
                        // "Suspended" pass through unchanged.
                        JsonReader.Token.NUMBER -> { val n = reader.nextInt(); if (n == 1) "Active" else "Disabled" }
                        JsonReader.Token.STRING -> reader.nextString()
                        JsonReader.Token.BOOLEAN -> { val b = reader.nextBoolean(); if (b) "Active" else "Disabled" }
                        JsonReader.Token.NULL -> { reader.nextNull<Unit>(); "Active" }
                        else -> { reader.skipValue(); "Active" }
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return UserResponse(id = id, username = username, role = role, status = status, name = name)
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: UserResponse?) {
        if (value == null) { writer.nullValue(); return }
        writer.beginObject()
        writer.name("id").value(value.id)
        writer.name("username").value(value.username)
        writer.name("role").value(value.role)
        writer.name("status").value(value.status)
        writer.name("fullname").value(value.name)
        writer.endObject()
    }
}
