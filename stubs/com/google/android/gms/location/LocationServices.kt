/*
 * Stand-in for Google Play services' fused location API (a host service that cannot run here):
 * only the members the app calls. It answers from the platform LocationManager's last known
 * location, preferring the GPS provider, and fails the Task when no provider holds one.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext)
}

class FusedLocationProviderClient(private val context: Context) {
    val lastLocation: Task<Location?>
        get() = locate()

    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location?> = locate()

    private fun locate(): Task<Location?> = try {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER)
            .firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        if (location != null) Task.completed(location) else Task.failed(IllegalStateException("No location available"))
    } catch (e: SecurityException) {
        throw e
    } catch (e: Exception) {
        Task.failed(e)
    }
}
