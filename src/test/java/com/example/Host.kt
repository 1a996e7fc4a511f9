package com.example

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManagerInitializer
import androidx.work.impl.WorkManagerImpl
import com.example.data.AppDatabase
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The host's part that Robolectric leaves out, as a device would do it before the app runs:
 * WorkManager initialised through androidx.startup (Robolectric starts no manifest providers), the
 * process name set (WorkManager ignores work in a process it thinks is secondary) and the active
 * network reporting a validated internet connection, as a device online would. Robolectric
 * gives each test a new Application, so singletons the app keeps in static fields are cleared first.
 */
object Host {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The device's last known GPS fix, with the location permission the user granted. */
    fun setLocation(latitude: Double, longitude: Double, accuracy: Float) {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude; it.accuracy = accuracy; it.time = System.currentTimeMillis() })
    }

    fun start() {
        for (f in listOf("sDefaultInstance", "sDelegatedInstance"))
            WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // the default view-model factory keeps the first test's Application
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        context.applicationInfo.processName = context.packageName
        AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer::class.java)
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    }
}
