package com.example

import android.content.Context
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManagerInitializer
import androidx.work.impl.WorkManagerImpl
import com.example.data.AppDatabase

/**
 * The host's part that Robolectric leaves out, as a device would do it before the app runs:
 * WorkManager initialised through androidx.startup (Robolectric starts no manifest providers) and
 * the process name set (WorkManager ignores work in a process it thinks is secondary). Robolectric
 * gives each test a new Application, so singletons the app keeps in static fields are cleared first.
 */
object Host {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun start() {
        for (f in listOf("sDefaultInstance", "sDelegatedInstance"))
            WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        context.applicationInfo.processName = context.packageName
        AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer::class.java)
    }
}
