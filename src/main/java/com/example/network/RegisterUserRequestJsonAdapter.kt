/*
 * Converts between JSON objects and RegisterUserRequest using Moshi, with one String adapter for
 * every field. fromJson collects the six values in any key order and skips unknown keys. It builds
 * the request only after the object ends, so a missing field is reported then. toJson always
 * writes all six keys in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterUserRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterUserRequest>() {
  /**
   * selectName returns the position of a key in this list, so the branch numbers below depend on
   * this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fullname", "username", "email",
      "phone", "password", "role")

  /**
   * All six fields are non-null strings, so this one adapter serves each of them.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "fullname")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RegisterUserRequest").append(')') }

  override fun fromJson(reader: JsonReader): RegisterUserRequest {
    var fullname: String? = null
    var username: String? = null
    var email: String? = null
    var phone: String? = null
    var password: String? = null
    var role: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here with unexpectedNull, even though the local
          // variable is nullable.
          fullname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullname",
              "fullname", reader)
        }
        1 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
        }
        2 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        3 -> {
          phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone",
              reader)
        }
        4 -> {
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }
        5 -> {
          role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key still null here was never present. The first one in parameter order raises
    // missingProperty, so only one missing field is reported.
    return RegisterUserRequest(
      fullname = fullname ?: throw Util.missingProperty("fullname", "fullname", reader),
      username = username ?: throw Util.missingProperty("username", "username", reader),
      email = email ?: throw Util.missingProperty("email", "email", reader),
      phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
      password = password ?: throw Util.missingProperty("password", "password", reader),
      role = role ?: throw Util.missingProperty("role", "role", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RegisterUserRequest?) {
    // A null request is refused outright, so callers that may pass null must wrap this adapter
    // with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field, password included, is written each time, so the output always has exactly these
    // six keys.
    writer.beginObject()
    writer.name("fullname")
    stringAdapter.toJson(writer, value_.fullname)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("phone")
    stringAdapter.toJson(writer, value_.phone)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("role")
    stringAdapter.toJson(writer, value_.role)
    writer.endObject()
  }
}
