/*
 * Turns a settings JSON object into SettingsData and back, matching keys by their position in a
 * fixed option list. While reading, a bit mask records which of the seven keys appeared. If all of
 * them did, the ordinary constructor is called; otherwise a reflected default-arguments
 * constructor receives the mask so that missing keys take the declared defaults. Writing always
 * emits all seven keys in the same order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SettingsDataJsonAdapter(moshi: Moshi) : JsonAdapter<SettingsData>() {
  /**
   * Option index equals both the constructor parameter position and the mask bit number, so key 3
   * clears bit 0x8; reordering this list means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_name", "gps_required",
      "offline_sync", "duplicate_scan_minutes", "max_scan_per_day", "timezone",
      "minimum_attendance_duration")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "appName")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "gpsRequired")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "duplicateScanMinutes")

  /**
   * Filled on the first partial object and reused afterwards; two threads racing here may each
   * look the constructor up and store their own result.
   */
  @Volatile
  private var constructorRef: Constructor<SettingsData>? = null

  /**
   * Capacity 34 is exactly the length of the resulting text.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SettingsData").append(')') }

  override fun fromJson(reader: JsonReader): SettingsData {
    var localConstructor = constructorRef

    var appName: String? = null

    var gpsRequired: Boolean? = null

    var offlineSync: Boolean? = null

    var duplicateScanMinutes: Int? = null

    var maxScanPerDay: Int? = null

    var timezone: String? = null

    var minimumAttendanceDuration: Int? = null

    // Starts with every bit set; a cleared bit marks a key that was read even when its value was
    // JSON null, so an explicit null is kept rather than replaced by the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             appName = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x1.inv()
        }

        1 -> {
             gpsRequired = nullableBooleanAdapter.fromJson(reader)
             mask0 = mask0 and 0x2.inv()
        }

        2 -> {
             offlineSync = nullableBooleanAdapter.fromJson(reader)
             mask0 = mask0 and 0x4.inv()
        }

        3 -> {
             duplicateScanMinutes = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x8.inv()
        }

        4 -> {
             maxScanPerDay = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x10.inv()
        }

        5 -> {
             timezone = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0x20.inv()
        }

        6 -> {
             minimumAttendanceDuration = nullableIntAdapter.fromJson(reader)
             mask0 = mask0 and 0x40.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means bits 0 to 6 were all cleared, that is, every one of the seven keys was
    // present.
    if (mask0 == 0xffffff80.toInt()) {
      return SettingsData(
          appName = appName,
          gpsRequired = gpsRequired,
          offlineSync = offlineSync,
          duplicateScanMinutes = duplicateScanMinutes,
          maxScanPerDay = maxScanPerDay,
          timezone = timezone,
          minimumAttendanceDuration = minimumAttendanceDuration,
      )
    }
    // Example: if only app_name and timezone arrive, mask0 is -1 with bits 0x1 and 0x20 cleared,
    // 0xffffffde, leaving bits set for the other five, which then take defaults such as 1440 and
    // 1.
    if (localConstructor == null) {
      localConstructor = SettingsData::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    // The trailing null fills the marker parameter; each set bit in mask0 makes the constructor
    // ignore that argument and use its declared default instead.
    return localConstructor.newInstance(
        appName,
        gpsRequired,
        offlineSync,
        duplicateScanMinutes,
        maxScanPerDay,
        timezone,
        minimumAttendanceDuration,
        mask0,
        null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: SettingsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_name")
    nullableStringAdapter.toJson(writer, value_.appName)
    writer.name("gps_required")
    nullableBooleanAdapter.toJson(writer, value_.gpsRequired)
    writer.name("offline_sync")
    nullableBooleanAdapter.toJson(writer, value_.offlineSync)
    writer.name("duplicate_scan_minutes")
    nullableIntAdapter.toJson(writer, value_.duplicateScanMinutes)
    writer.name("max_scan_per_day")
    nullableIntAdapter.toJson(writer, value_.maxScanPerDay)
    writer.name("timezone")
    nullableStringAdapter.toJson(writer, value_.timezone)
    writer.name("minimum_attendance_duration")
    nullableIntAdapter.toJson(writer, value_.minimumAttendanceDuration)
    writer.endObject()
  }
}
