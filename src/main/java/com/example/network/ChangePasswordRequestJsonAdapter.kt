/*
 * Maps ChangePasswordRequest to and from a JSON object with snake_case keys, three required
 * strings and two optional fields. fromJson reads the keys in any order into locals and records in
 * a bit mask which optional keys appeared. It then builds the object through the plain
 * constructor, or, when an optional key was absent, through a defaults constructor found by
 * reflection and cached in constructorRef. toJson writes all five keys in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

import kotlin.jvm.Volatile

class ChangePasswordRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChangePasswordRequest>() {
  /**
   * The order of the keys here fixes the indexes, 0 through 4, that fromJson's when branches
   * match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("old_password", "new_password",
      "confirm_password", "user_id", "username")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "oldPassword")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "userId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  /**
   * Volatile so a constructor looked up on one thread is visible to others. The lookup runs again
   * only while constructorRef is still null.
   */
  @Volatile
  private var constructorRef: Constructor<ChangePasswordRequest>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ChangePasswordRequest").append(')') }

  override fun fromJson(reader: JsonReader): ChangePasswordRequest {
    var oldPassword: String? = null
    var newPassword: String? = null
    var confirmPassword: String? = null
    var userId: Int? = null
    var username: String? = null
    // Starts with every bit set. Reading user_id clears bit 3 and reading username clears bit 4,
    // so a bit that is still set means that key never appeared and its default should apply.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          oldPassword = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("oldPassword", "old_password", reader)
        }
        1 -> {
          newPassword = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("newPassword", "new_password", reader)
        }
        2 -> {
          confirmPassword = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("confirmPassword", "confirm_password", reader)
        }
        3 -> {
          userId = nullableIntAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 3).inv()
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          username = nullableStringAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 4).inv()
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe7 is -1 with bits 3 and 4 cleared, which means both user_id and username were
    // present, even if their JSON values were null.
    if (mask0 == 0xffffffe7.toInt()) {
      // All parameters with defaults are non-null, can call the constructor directly.
      return ChangePasswordRequest(
        oldPassword = oldPassword ?: throw Util.missingProperty("oldPassword", "old_password",
            reader),
        newPassword = newPassword ?: throw Util.missingProperty("newPassword", "new_password",
            reader),
        confirmPassword = confirmPassword ?: throw
            Util.missingProperty("confirmPassword", "confirm_password", reader),
        userId = userId,
        username = username
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST") val localConstructor:
        Constructor<ChangePasswordRequest> = this.constructorRef ?:
        ChangePasswordRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, Int::class.javaObjectType, String::class.java, Integer.TYPE,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask is passed so the defaults constructor uses the declared default for each optional
    // parameter whose bit is still set. For example, JSON with only user_id gives mask 0xfffffff7,
    // so username takes its default of null. The trailing null fills the marker parameter.
    return localConstructor.newInstance(
      oldPassword ?: throw Util.missingProperty("oldPassword", "old_password", reader),
      newPassword ?: throw Util.missingProperty("newPassword", "new_password", reader),
      confirmPassword ?: throw Util.missingProperty("confirmPassword", "confirm_password", reader),
      userId,
      username,
      mask0,
      null
    )
  }

  /**
   * Optional values that are null are passed to their adapters as null rather than skipped.
   */
  override fun toJson(writer: JsonWriter, value_: ChangePasswordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("old_password")
    stringAdapter.toJson(writer, value_.oldPassword)
    writer.name("new_password")
    stringAdapter.toJson(writer, value_.newPassword)
    writer.name("confirm_password")
    stringAdapter.toJson(writer, value_.confirmPassword)
    writer.name("user_id")
    nullableIntAdapter.toJson(writer, value_.userId)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.endObject()
  }
}
