/*
 * Builds the Retrofit client of the attendance server on the base URL that PreferenceManager
 * resolves, with a Moshi that holds the hand-written UserResponse and ReportResponse adapters (the
 * other types find their generated *JsonAdapter classes). The base URL may change in the settings
 * at any time, so getApi rebuilds the client when it differs from the last one, and returns null
 * while no usable base URL is set.
 */
package com.example.network

import android.content.Context
import com.example.data.PreferenceManager
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class DynamicApiManager(context: Context) {
    private val prefManager = PreferenceManager(context)
    private val moshi: Moshi = Moshi.Builder()
        .add(UserResponseAdapter())
        .add(ReportResponseAdapter())
        .build()

    private var builtForUrl: String? = null
    private var cachedApi: StudentAttendanceApi? = null

    @Synchronized
    fun getApi(): StudentAttendanceApi? {
        val baseUrl = prefManager.baseUrl ?: return null
        if (baseUrl != builtForUrl) {
            // Retrofit resolves the endpoint names against the base, which must end with "/".
            val url = (if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/").toHttpUrlOrNull() ?: return null
            cachedApi = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(StudentAttendanceApi::class.java)
            builtForUrl = baseUrl
        }
        return cachedApi
    }
}
