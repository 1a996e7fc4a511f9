/*
 * Wraps one private SharedPreferences file in typed properties. Every setter writes with apply,
 * which queues the disk write while the getters see the new value at once. The keys fall into two
 * groups: session keys (token, user id, username, role, name) and configuration (access code, base
 * URL, scan and audio settings, last active date). baseUrl combines the two stored addresses, and
 * clearSession and clearAll differ only in which group they remove.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager(context: Context) {
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("student_attendance_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_ACCESS_CODE = "access_code"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_JWT_TOKEN = "jwt_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_USER_ROLE = "user_role"
        private const val KEY_USER_NAME = "user_name"
    }

    var accessCode: String?
        get() = prefs.getString(KEY_ACCESS_CODE, null)
        set(value) {
            // Writing null removes the key, so the getter returns null again.
            prefs.edit().putString(KEY_ACCESS_CODE, value?.trim()).apply()
        }

    var customBaseUrl: String?
        get() = prefs.getString(KEY_BASE_URL, null)
        set(value) {
            val clean = value?.trim()
            val stripped = if (clean?.endsWith("/") == true) clean.dropLast(1) else clean
            prefs.edit().putString(KEY_BASE_URL, stripped).apply()
        }

    var baseUrl: String?
        get() {
            val custom = customBaseUrl
            // An empty custom address counts as absent and falls through to the access-code check.
            if (!custom.isNullOrEmpty()) return custom

            val code = accessCode
            if (!code.isNullOrEmpty()) {
                // The fixed default is used only while an access code is stored.
                return "https://api.example/at"
            }
            return null
        }
        set(value) {
            // Goes through customBaseUrl, so the trimming applies, and assigning null brings back
            // the fallback.
            customBaseUrl = value
        }

    var jwtToken: String?
        get() = prefs.getString(KEY_JWT_TOKEN, null)
        set(value) {
            prefs.edit().putString(KEY_JWT_TOKEN, value).apply()
        }

    /**
     * -1 means no user id is stored.
     */
    var userId: Int
        get() = prefs.getInt(KEY_USER_ID, -1)
        set(value) {
            prefs.edit().putInt(KEY_USER_ID, value).apply()
        }

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) {
            prefs.edit().putString(KEY_USERNAME, value).apply()
        }

    var userRole: String?
        get() = prefs.getString(KEY_USER_ROLE, null)
        set(value) {
            prefs.edit().putString(KEY_USER_ROLE, value).apply()
        }

    var userName: String?
        get() = prefs.getString(KEY_USER_NAME, null)
        set(value) {
            prefs.edit().putString(KEY_USER_NAME, value).apply()
        }

    var audioNotificationsEnabled: Boolean
        get() = prefs.getBoolean("audio_notifications_enabled", true)
        set(value) {
            prefs.edit().putBoolean("audio_notifications_enabled", value).apply()
        }

    var scanMode: String
        get() = prefs.getString("scan_mode", "ARRIVAL") ?: "ARRIVAL"
        set(value) {
            prefs.edit().putString("scan_mode", value).apply()
        }

    /**
     * Defaults to 3 when unset.
     */
    var minimumAttendanceDuration: Int
        get() = prefs.getInt("minimum_attendance_duration", 3)
        set(value) {
            prefs.edit().putInt("minimum_attendance_duration", value).apply()
        }

    var lastActiveDate: String
        get() = prefs.getString("last_active_date", "") ?: ""
        set(value) {
            prefs.edit().putString("last_active_date", value).apply()
        }

    /**
     * Needs both a token and a role, and userId and username are not checked.
     */
    val isLoggedIn: Boolean
        get() = jwtToken != null && userRole != null

    /**
     * The access code, the custom URL and the settings remain, so baseUrl still resolves after
     * logout.
     */
    fun clearSession() {
        prefs.edit()
            .remove(KEY_JWT_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_USERNAME)
            .remove(KEY_USER_ROLE)
            .remove(KEY_USER_NAME)
            .apply()
    }

    /**
     * Removes every key, so afterwards baseUrl returns null and the settings fall back to their
     * defaults.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
