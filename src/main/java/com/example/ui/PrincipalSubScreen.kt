/*
 * Closed set of principal sub-screens, so a when over them needs no else branch.
 */
package com.example.ui

sealed class PrincipalSubScreen {
    object Dashboard : PrincipalSubScreen()
    object Reports : PrincipalSubScreen()
    object AttendanceRecords : PrincipalSubScreen()
    object ChangePassword : PrincipalSubScreen()
}
