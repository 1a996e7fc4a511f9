/*
 * Converts between a JSON object with keys status, message, success and user_id and a
 * RegisterUserResponse, handing each value to an adapter taken from the given Moshi. fromJson
 * gathers values into locals and records in a bitmask which optional keys appeared. It then calls
 * the plain constructor, or, if an optional key was absent, a reflected constructor that fills in
 * defaults. toJson writes the four keys back in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RegisterUserResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegisterUserResponse>() {
    /**
     * The order of this list fixes the indices that selectName returns in fromJson (0 status, 1
     * message, 2 success, 3 user_id), so reordering it means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "success",
        "user_id")

    private val serverStatusAdapter: JsonAdapter<ServerStatus> = moshi.adapter(ServerStatus::class.java, emptySet(), "status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "success")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "userId")

    @Volatile
    private var constructorRef: Constructor<RegisterUserResponse>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RegisterUserResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): RegisterUserResponse {
        var status: ServerStatus? = null
        var message: String? = null
        var success: Boolean? = null
        var userId: Int? = null
        // All 32 bits start set. Clearing bit 2 records that success appeared and clearing bit 3
        // that user_id appeared; a bit still set tells the defaults constructor to use that
        // parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // status and message are required: an explicit JSON null fails here with
                // unexpectedNull, while an absent key fails after the loop with missingProperty.
                0 -> status = serverStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                2 -> {
                    success = nullableBooleanAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // reaches the constructor instead of the default.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    userId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seeing both optional keys clears bits 2 and 3 of -1, giving 0xFFFFFFF3. If only success
        // is present, the mask stays 0xFFFFFFFB with bit 3 set, so the reflective path below
        // supplies userId's default.
        if (mask0 == 0xFFFFFFF3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RegisterUserResponse(
                status = status ?: throw Util.missingProperty("status", "status", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                success = success,
                userId = userId
            )
        }

        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<RegisterUserResponse> = this.constructorRef ?: RegisterUserResponse::class.java.getDeclaredConstructor(ServerStatus::class.java, String::class.java, Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            status ?: throw Util.missingProperty("status", "status", reader),
            message ?: throw Util.missingProperty("message", "message", reader),
            success,
            userId,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegisterUserResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        serverStatusAdapter.toJson(writer, value_.status)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("user_id")
        nullableIntAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
