/*
 * Converts between a JSON object and RegisterStudentRequest with Moshi, using one non-null and one
 * nullable String adapter for all ten properties. fromJson requires the first five keys and
 * records in a bit mask which of the five defaulted keys appeared. It builds the object directly
 * when all of them appeared, and otherwise through a cached reflective constructor that fills the
 * rest with defaults. toJson writes all ten keys in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [RegisterStudentRequest].
 */
public class RegisterStudentRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterStudentRequest>() {
  /**
   * Each key's index here is its branch number in fromJson, so the list and the when branches must
   * keep the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fullname", "class", "department",
      "parent_name", "parent_phone", "whatsapp_number", "address", "emergency_contact_name",
      "emergency_contact_phone", "photo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fullname")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "photo")

  @Volatile
  private var constructorRef: Constructor<RegisterStudentRequest>? = null

  /**
   * The capacity 44 matches the finished text: 21 characters of prefix, 22 of the class name and
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RegisterStudentRequest").append(')') }

  override fun fromJson(reader: JsonReader): RegisterStudentRequest {
    var fullname: String? = null
    var className: String? = null
    var department: String? = null
    var parentName: String? = null
    var parentPhone: String? = null
    var whatsappNumber: String? = null
    var address: String? = null
    var emergencyContactName: String? = null
    var emergencyContactPhone: String? = null
    var photo: String? = null
    // All bits start set, and branches 5 to 9 clear bits 5 to 9 (0x20 to 0x200), one per defaulted
    // property; the five required properties never touch the mask.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for any String key except photo throws unexpectedNull, even for keys
        // that have an empty-string default; only an absent key falls back to missingProperty or
        // the default.
        0 -> fullname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fullname",
            "fullname", reader)
        1 -> className = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("className",
            "class", reader)
        2 -> department = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("department",
            "department", reader)
        3 -> parentName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentName",
            "parent_name", reader)
        4 -> parentPhone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parentPhone",
            "parent_phone", reader)
        5 -> {
          whatsappNumber = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("whatsappNumber", "whatsapp_number", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          address = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address",
              "address", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          emergencyContactName = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("emergencyContactName", "emergency_contact_name", reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          emergencyContactPhone = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("emergencyContactPhone", "emergency_contact_phone", reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          // photo is the only key that accepts an explicit null; it still clears bit 9, so a null
          // photo counts as supplied and is passed on as null.
          photo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
      }
    }
    reader.endObject()
    // Clearing bits 5 to 9 removes 0x3e0 from -1, giving 0xfffffc1f. The as String casts below
    // cannot fail, because each of these bits is cleared only after a non-null value is stored.
    if (mask0 == 0xfffffc1f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RegisterStudentRequest(
        fullname = fullname ?: throw Util.missingProperty("fullname", "fullname", reader),
        className = className ?: throw Util.missingProperty("className", "class", reader),
        department = department ?: throw Util.missingProperty("department", "department", reader),
        parentName = parentName ?: throw Util.missingProperty("parentName", "parent_name", reader),
        parentPhone = parentPhone ?: throw Util.missingProperty("parentPhone", "parent_phone",
            reader),
        whatsappNumber = whatsappNumber as String,
        address = address as String,
        emergencyContactName = emergencyContactName as String,
        emergencyContactPhone = emergencyContactPhone as String,
        photo = photo
      )
    }
    // The parameter list is ten Strings, then the Int mask and the marker type, which matches
    // Kotlin's default-argument constructor.
    val localConstructor: Constructor<RegisterStudentRequest> = this.constructorRef ?:
        RegisterStudentRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Input with the five required keys plus address leaves mask0 at 0xffffffbf. Bits 5, 7, 8 and
    // 9 stay set, so whatsappNumber and both emergency fields become empty strings and photo
    // becomes null, and the nulls passed for those slots are ignored.
    return localConstructor.newInstance(
      fullname ?: throw Util.missingProperty("fullname", "fullname", reader),
      className ?: throw Util.missingProperty("className", "class", reader),
      department ?: throw Util.missingProperty("department", "department", reader),
      parentName ?: throw Util.missingProperty("parentName", "parent_name", reader),
      parentPhone ?: throw Util.missingProperty("parentPhone", "parent_phone", reader),
      whatsappNumber,
      address,
      emergencyContactName,
      emergencyContactPhone,
      photo,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterStudentRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys go out in declaration order under their JSON names, so className is written as class.
    writer.name("fullname")
    stringAdapter.toJson(writer, value.fullname)
    writer.name("class")
    stringAdapter.toJson(writer, value.className)
    writer.name("department")
    stringAdapter.toJson(writer, value.department)
    writer.name("parent_name")
    stringAdapter.toJson(writer, value.parentName)
    writer.name("parent_phone")
    stringAdapter.toJson(writer, value.parentPhone)
    writer.name("whatsapp_number")
    stringAdapter.toJson(writer, value.whatsappNumber)
    writer.name("address")
    stringAdapter.toJson(writer, value.address)
    writer.name("emergency_contact_name")
    stringAdapter.toJson(writer, value.emergencyContactName)
    writer.name("emergency_contact_phone")
    stringAdapter.toJson(writer, value.emergencyContactPhone)
    writer.name("photo")
    nullableStringAdapter.toJson(writer, value.photo)
    writer.endObject()
  }
}
