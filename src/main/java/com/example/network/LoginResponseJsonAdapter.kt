/*
 * Converts between a JSON object and LoginResponse with Moshi. fromJson matches each key against
 * options and keeps decoded values in locals. It also marks in a bit mask which defaulted
 * properties were seen. It then calls the constructor directly, or calls a cached reflective
 * constructor with the mask so that unseen properties take their defaults. toJson writes the six
 * keys in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [LoginResponse].
 */
public class LoginResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginResponse>() {
  /**
   * selectName returns a key's index in this list, so the when branches 0 to 5 in fromJson rely on
   * this order; a key not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "success",
      "token", "user", "data")

  private val serverStatusAdapter: JsonAdapter<ServerStatus> = moshi.adapter(ServerStatus::class.java,
      emptySet(), "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "success")

  private val nullableUserResponseAdapter: JsonAdapter<UserResponse?> =
      moshi.adapter(UserResponse::class.java, emptySet(), "user")

  private val nullableLoginResponseDataAdapter: JsonAdapter<LoginResponseData?> =
      moshi.adapter(LoginResponseData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<LoginResponse>? = null

  /**
   * The capacity 35 is the length of the result: 21 characters of prefix, 13 of the class name and
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("LoginResponse").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var status: ServerStatus? = null
    var message: String? = null
    var success: Boolean? = null
    var token: String? = null
    var user: UserResponse? = null
    var data: LoginResponseData? = null
    // Every bit starts set, and only success, token, user and data clear one (bits 2 to 5); a
    // repeated key clears its bit again and its later value overwrites the earlier one.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null status throws here, while an absent status is caught only when the
          // object is built; message accepts null and has no bit.
          status = serverStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
        }
        1 -> message = nullableStringAdapter.fromJson(reader)
        2 -> {
          success = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          user = nullableUserResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          data = nullableLoginResponseDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
      }
    }
    reader.endObject()
    // With all four defaulted keys present, -1 with bits 2 to 5 cleared is 0xffffffc3, so the
    // direct constructor runs.
    if (mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LoginResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        message = message,
        success = success,
        token = token,
        user = user,
        data = data
      )
    }
    val localConstructor: Constructor<LoginResponse> = this.constructorRef ?:
        LoginResponse::class.java.getDeclaredConstructor(ServerStatus::class.java,
        String::class.java, Boolean::class.javaObjectType, String::class.java, UserResponse::class.java,
        LoginResponseData::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Bits still set in mask0 make the default-argument constructor use defaults for those slots;
    // if only success and token came in, mask0 is 0xfffffff3, so bits 4 and 5 stay set and user
    // and data take their defaults. The trailing null fills the marker slot.
    return localConstructor.newInstance(
      status ?: throw Util.missingProperty("status", "status", reader),
      message,
      success,
      token,
      user,
      data,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    serverStatusAdapter.toJson(writer, value.status)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("success")
    nullableBooleanAdapter.toJson(writer, value.success)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value.token)
    writer.name("user")
    nullableUserResponseAdapter.toJson(writer, value.user)
    writer.name("data")
    nullableLoginResponseDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
