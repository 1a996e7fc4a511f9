/*
 * Converts between a JSON object and LoginResponseData with Moshi. Both properties default to
 * null, so fromJson marks each key it sees in a bit mask. When both came it calls the constructor
 * directly; otherwise a cached reflective constructor receives the mask so that unseen properties
 * take their defaults. The user object is handed to whatever adapter Moshi supplies for
 * UserResponse. toJson writes token and user in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [LoginResponseData].
 */
public class LoginResponseDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginResponseData>() {
  /**
   * Index 0 is token and index 1 is user in the when branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "user")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "token")

  private val nullableUserResponseAdapter: JsonAdapter<UserResponse?> =
      moshi.adapter(UserResponse::class.java, emptySet(), "user")

  @Volatile
  private var constructorRef: Constructor<LoginResponseData>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("LoginResponseData").append(')') }

  override fun fromJson(reader: JsonReader): LoginResponseData {
    var token: String? = null
    var user: UserResponse? = null
    // Every bit starts set; token clears bit 0 and user clears bit 1.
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
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          user = nullableUserResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
      }
    }
    reader.endObject()
    // -1 with bits 0 and 1 cleared is 0xfffffffc: both keys appeared, even if null.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LoginResponseData(
        token = token,
        user = user
      )
    }
    val localConstructor: Constructor<LoginResponseData> = this.constructorRef ?:
        LoginResponseData::class.java.getDeclaredConstructor(String::class.java,
        UserResponse::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Bits still set in mask0 make the default-argument constructor use the defaults for those
    // slots; the trailing null fills the marker slot.
    return localConstructor.newInstance(
      token,
      user,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: LoginResponseData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.name("user")
    nullableUserResponseAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
