/*
 * Closed set of admin sub-screens, one per group of admin state in AppViewModel; the admin home
 * opens on Dashboard.
 */
package com.example.ui

sealed class AdminSubScreen {
    object Dashboard : AdminSubScreen()
    object Students : AdminSubScreen()
    object Users : AdminSubScreen()
    object Reports : AdminSubScreen()
    object AttendanceRecords : AdminSubScreen()
    object Settings : AdminSubScreen()
    object ChangePassword : AdminSubScreen()
}
