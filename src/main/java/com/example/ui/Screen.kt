/*
 * Closed set of top-level screens, each a single shared object instance.
 */
package com.example.ui

sealed class Screen {
    object Login : Screen()
    object AdminHome : Screen()
    object TeacherHome : Screen()
    object PrincipalHome : Screen()
    object Config : Screen()
}
