/*
 * The Compose screens over AppViewModel: the screen switch on currentScreen, the server settings
 * and login screens, the three role homes with their sub-screen tabs, and the change-password form.
 * Every field binds a view-model property and every button calls the view-model action, whose
 * messages are shown as they are set.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This switch is read on every recomposition, so assigning viewModel.currentScreen anywhere moves
 * the whole app to another screen.
 */
@Composable
fun AppContent(viewModel: AppViewModel) {
    when (viewModel.currentScreen) {
        Screen.Config -> ConfigScreen(viewModel)
        Screen.Login -> LoginScreen(viewModel)
        Screen.AdminHome -> AdminHome(viewModel)
        Screen.PrincipalHome -> PrincipalHome(viewModel)
        Screen.TeacherHome -> TeacherHome(viewModel)
    }
}

/** A scrolling column of cards, the frame of every screen. */
@Composable
internal fun ScreenColumn(content: @Composable () -> Unit) {
    // Padding comes after verticalScroll, so it sits inside the scrolled content, and children are
    // spaced 12 dp apart. A LazyColumn placed inside this column would get unbounded height, which
    // Compose rejects, so lazy lists are laid out outside it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        content()
    }
}

@Composable
internal fun Title(text: String) {
    Text(text, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
}

@Composable
internal fun Field(label: String, value: String, password: Boolean = false, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}

/** Shows an action's error in red and its success in green; either may be null. */
@Composable
internal fun Messages(error: String?, success: String? = null) {
    // The colors are ARGB hex values, a dark red and a dark green. When both messages are set,
    // both lines show.
    error?.let { Text(it, color = Color(0xFFC62828), fontSize = 13.sp) }
    success?.let { Text(it, color = Color(0xFF2E7D32), fontSize = 13.sp) }
}

@Composable
private fun ConfigScreen(viewModel: AppViewModel) {
    ScreenColumn {
        Title("Server Settings")
        Field("Access Code", viewModel.accessCodeInput) { viewModel.accessCodeInput = it }
        Field("Base URL", viewModel.baseUrlInput) { viewModel.baseUrlInput = it }
        // The config screen shows loginError, the same message the login screen shows.
        Messages(viewModel.loginError)
        // saveBaseUrl gets an empty callback, so this screen does nothing further once the save
        // finishes.
        Button(onClick = { viewModel.saveBaseUrl {} }, modifier = Modifier.fillMaxWidth()) { Text("Save") }
        // Going back sets currentScreen directly, without saving what was typed.
        TextButton(onClick = { viewModel.currentScreen = Screen.Login }) { Text("Back to Login") }
    }
}

@Composable
private fun LoginScreen(viewModel: AppViewModel) {
    ScreenColumn {
        Title("Student Attendance")
        Text("Sign in to continue", fontSize = 14.sp, color = Color.Gray)
        Field("Username", viewModel.usernameInput) { viewModel.usernameInput = it }
        Field("Password", viewModel.passwordInput, password = true) { viewModel.passwordInput = it }
        Messages(viewModel.loginError)
        // Login is disabled while isAuthenticating is true, so repeated taps cannot start
        // overlapping sign-ins, and the label shows the progress.
        Button(
            onClick = { viewModel.performLogin() },
            enabled = !viewModel.isAuthenticating,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (viewModel.isAuthenticating) "Signing in..." else "Login") }
        TextButton(onClick = { viewModel.currentScreen = Screen.Config }) { Text("Server Settings") }
    }
}

/**
 * A role home: the signed-in user with the logout action, the sub-screen tabs, then the selected
 * sub-screen.
 */
@Composable
private fun Home(
    viewModel: AppViewModel,
    title: String,
    tabs: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    content: @Composable () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // With no signed-in user, both parts fall back to empty strings and the line
                    // reads "Signed in as  ()".
                    val user = viewModel.loggedInUser
                    // The display name is preferred, then the username.
                    Text("Signed in as ${user?.name ?: user?.username ?: ""} (${user?.role ?: ""})", fontSize = 12.sp, color = Color.Gray)
                }
                TextButton(onClick = { viewModel.performLogout() }) { Text("Logout") }
            }
        }
        // selected is a position in tabs, so callers must keep their tab list and index in the
        // same order.
        ScrollableTabRow(selectedTabIndex = selected, edgePadding = 8.dp) {
            // A tab tap reports only its index; the caller maps it back to its own sub-screen or
            // counter.
            tabs.forEachIndexed { index, label ->
                Tab(selected = index == selected, onClick = { onSelect(index) }, text = { Text(label, fontSize = 13.sp) })
            }
        }
        // The selected sub-screen fills the space below the header card and the tab row.
        content()
    }
}

/**
 * The list order sets the tab order. Each sub-screen object appears once, so indexOfFirst finds
 * its tab, and labels may differ from object names, as AttendanceRecords shows "Records".
 */
private val adminTabs = listOf(
    AdminSubScreen.Dashboard to "Dashboard",
    AdminSubScreen.Students to "Students",
    AdminSubScreen.Users to "Users",
    AdminSubScreen.Reports to "Reports",
    AdminSubScreen.AttendanceRecords to "Records",
    AdminSubScreen.Settings to "Settings",
    AdminSubScreen.ChangePassword to "Change Password"
)

@Composable
private fun AdminHome(viewModel: AppViewModel) {
    // adminTabs maps in both directions: the sub-screen to the selected index, and a tapped index
    // back to the sub-screen, so the highlighted tab and adminSubScreen stay in step.
    Home(
        viewModel, "Admin Dashboard", adminTabs.map { it.second },
        adminTabs.indexOfFirst { it.first == viewModel.adminSubScreen },
        { viewModel.adminSubScreen = adminTabs[it].first }
    ) {
        // Only the admin branch passes isAdmin = true to the records screen.
        when (viewModel.adminSubScreen) {
            AdminSubScreen.Dashboard -> DashboardScreen(viewModel)
            AdminSubScreen.Students -> StudentsScreen(viewModel)
            AdminSubScreen.Users -> UsersScreen(viewModel)
            AdminSubScreen.Reports -> ReportsScreen(viewModel)
            AdminSubScreen.AttendanceRecords -> AttendanceRecordsScreen(viewModel, isAdmin = true)
            AdminSubScreen.Settings -> SettingsScreen(viewModel)
            AdminSubScreen.ChangePassword -> ChangePasswordScreen(viewModel)
        }
    }
}

/**
 * The principal sees only these four sub-screens, in this order.
 */
private val principalTabs = listOf(
    PrincipalSubScreen.Dashboard to "Dashboard",
    PrincipalSubScreen.Reports to "Reports",
    PrincipalSubScreen.AttendanceRecords to "Records",
    PrincipalSubScreen.ChangePassword to "Change Password"
)

@Composable
private fun PrincipalHome(viewModel: AppViewModel) {
    Home(
        viewModel, "Principal Dashboard", principalTabs.map { it.second },
        principalTabs.indexOfFirst { it.first == viewModel.principalSubScreen },
        { viewModel.principalSubScreen = principalTabs[it].first }
    ) {
        when (viewModel.principalSubScreen) {
            PrincipalSubScreen.Dashboard -> DashboardScreen(viewModel)
            PrincipalSubScreen.Reports -> ReportsScreen(viewModel)
            // The principal's records list gets no delete icons.
            PrincipalSubScreen.AttendanceRecords -> AttendanceRecordsScreen(viewModel, isAdmin = false)
            PrincipalSubScreen.ChangePassword -> ChangePasswordScreen(viewModel)
        }
    }
}

@Composable
private fun TeacherHome(viewModel: AppViewModel) {
    // AppViewModel keeps no sub-screen for teachers, so the tab lives in the composition.
    var tab by remember { mutableIntStateOf(0) }
    // Index 0 is Scan and 1 is Records; any other index opens Change Password. The counter starts
    // at 0 again whenever TeacherHome leaves composition, for example after a logout.
    Home(viewModel, "Teacher Dashboard", listOf("Scan", "Records", "Change Password"), tab, { tab = it }) {
        when (tab) {
            0 -> ScanScreen(viewModel)
            1 -> AttendanceRecordsScreen(viewModel, isAdmin = false)
            else -> ChangePasswordScreen(viewModel)
        }
    }
}

@Composable
private fun ChangePasswordScreen(viewModel: AppViewModel) {
    // LaunchedEffect(Unit) calls resetChangePasswordForm once each time this screen enters
    // composition, not on every recomposition, so reopening the tab starts from the reset form.
    LaunchedEffect(Unit) { viewModel.resetChangePasswordForm() }
    ScreenColumn {
        Title("Change Password")
        Field("Current Password", viewModel.currentPasswordInput, password = true) { viewModel.currentPasswordInput = it }
        Field("New Password", viewModel.newPasswordInput, password = true) { viewModel.newPasswordInput = it }
        Field("Confirm Password", viewModel.confirmPasswordInput, password = true) { viewModel.confirmPasswordInput = it }
        Messages(viewModel.changePasswordError, viewModel.changePasswordSuccessMessage)
        // The button is disabled while isChangingPassword is true, but unlike login its label does
        // not change.
        Button(
            onClick = { viewModel.performChangePassword() },
            enabled = !viewModel.isChangingPassword,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Update Password") }
    }
}
