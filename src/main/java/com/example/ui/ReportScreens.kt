/*
 * The dashboard, reports, attendance-records and settings sub-screens of the admin and principal
 * homes (the records list also serves the teacher). The reports screen narrows allAttendanceList
 * by the view model's filter fields and exports what it shows as CSV.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AttendanceEntity

@Composable
private fun Figure(label: String, value: Any) {
    // value is shown through its toString, so numbers, strings and preformatted text all fit.
    Text("$label: $value", fontSize = 14.sp)
}

@Composable
private fun ReportSummary(viewModel: AppViewModel) {
    // When reportMetrics is null the function returns before drawing anything, so the card appears
    // on the dashboard and reports screens only after metrics have been loaded.
    val report = viewModel.reportMetrics ?: return
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text("Attendance Report", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Figure("Total Students", report.totalStudents)
            Figure("Present", report.presentStudents)
            Figure("Absent", report.absentStudents)
            // String.format uses the default locale and rounds half-up, so 87.25 shows as "87.3%"
            // and some locales print a comma as the decimal separator; %% is a literal percent
            // sign.
            Figure("Attendance Rate", String.format("%.1f%%", report.attendancePercentage))
            report.message?.let { Text(it, fontSize = 11.sp, color = Color.Gray) }
        }
    }
}

@Composable
internal fun DashboardScreen(viewModel: AppViewModel) {
    ScreenColumn {
        Title("Dashboard")
        // Refresh is disabled while isReportLoading is true.
        OutlinedButton(onClick = { viewModel.loadDashboardMetrics() }, enabled = !viewModel.isReportLoading) {
            Text(if (viewModel.isReportLoading) "Loading..." else "Refresh")
        }
        // Nothing shows until dashboardMetrics is set; the message can show even when data is
        // null.
        viewModel.dashboardMetrics?.let { metrics ->
            metrics.message?.let { Text(it, fontSize = 12.sp, color = Color.Gray) }
            metrics.data?.let { data ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Figure("Students", data.totalStudents)
                        Figure("Teachers", data.totalTeachers)
                        Figure("In Today", data.todayIn)
                        Figure("Out Today", data.todayOut)
                        Figure("Morning Sessions", data.morningAttendance)
                        Figure("Afternoon Sessions", data.afternoonAttendance)
                        Figure("Present", data.presentStudents)
                        Figure("Late Arrivals", data.lateArrivals)
                        Figure("Average Duration", "${data.averageDurationMinutes} min")
                        Figure("Pending Sync", data.pendingSync)
                    }
                }
                Text("Top Teachers", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // Teachers are numbered from 1 in the order the list holds them.
                data.topTeachers.forEachIndexed { index, teacher ->
                    Text("${index + 1}. ${teacher.teacherName} - ${teacher.totalScans} scans", fontSize = 13.sp)
                }
            }
        }
        // The report summary follows the dashboard figures whenever reportMetrics is set.
        ReportSummary(viewModel)
    }
}

/**
 * "All" turns off the status check. Other labels are compared with syncStatus ignoring case, so
 * "Pending" matches rows saved as PENDING.
 */
private val statusFilters = listOf("All", "Pending", "Syncing", "Completed", "Failed")

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ReportsScreen(viewModel: AppViewModel) {
    val all by viewModel.allAttendanceList.collectAsState()
    // The pair holds the error and then the success text. It lives only in this composition, so it
    // clears when the reports tab is left.
    var exportMessage by remember { mutableStateOf<Pair<String?, String?>>(null to null) }
    // The filter runs again on every recomposition, and all five conditions must hold. An empty or
    // blank field matches every row, because contains and startsWith accept an empty string. The
    // date is a prefix match, so typing only the year and month matches the whole month.
    val shown = all.filter {
        it.studentName.contains(viewModel.filterStudentName.trim(), ignoreCase = true) &&
            it.studentRef.contains(viewModel.filterStudentRef.trim(), ignoreCase = true) &&
            it.scanDate.startsWith(viewModel.filterDate.trim()) &&
            it.teacherUsername.contains(viewModel.filterTeacherUsername.trim(), ignoreCase = true) &&
            (viewModel.filterStatus == "All" || it.syncStatus.equals(viewModel.filterStatus, ignoreCase = true))
    }
    ScreenColumn {
        Title("Reports")
        ReportSummary(viewModel)
        Field("Student Name", viewModel.filterStudentName) { viewModel.filterStudentName = it }
        Field("Student Ref", viewModel.filterStudentRef) { viewModel.filterStudentRef = it }
        Field("Date (yyyy-MM-dd)", viewModel.filterDate) { viewModel.filterDate = it }
        Field("Teacher Username", viewModel.filterTeacherUsername) { viewModel.filterTeacherUsername = it }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            statusFilters.forEach { status ->
                FilterChip(selected = viewModel.filterStatus == status, onClick = { viewModel.filterStatus = status }, label = { Text(status) })
            }
        }
        // Only the filtered rows now on screen are exported. A null file puts "Export failed" in
        // the error slot; otherwise the success text gives the count and the file path.
        Button(onClick = {
            val file = viewModel.exportReportCSV(shown)
            exportMessage = if (file != null) null to "Exported ${shown.size} records to ${file.path}" else "Export failed" to null
        }, modifier = Modifier.fillMaxWidth()) { Text("Export CSV") }
        Messages(exportMessage.first, exportMessage.second)
        Text("Matching Records (${shown.size})", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        shown.forEach { record ->
            Card(modifier = Modifier.fillMaxWidth()) {
                /**
                 * Reports never show the delete icon, whoever is signed in.
                 */
                Column { AttendanceRecordCardContent(isAdmin = false, viewModel = viewModel, record = record) }
            }
        }
    }
}

/** The attendance records the signed-in user may see; admins get each record's delete icon. */
@Composable
internal fun AttendanceRecordsScreen(viewModel: AppViewModel, isAdmin: Boolean) {
    val user = viewModel.loggedInUser
    // remember(user) keeps one query per signed-in user, so recomposition does not start a new
    // flow. With no user, an empty role and username are passed.
    val flow = remember(user) { viewModel.repository.getAttendanceForUser(user?.role ?: "", user?.username ?: "") }
    // The list starts empty until the flow first emits, so the title briefly reads 0.
    val state = flow.collectAsState(initial = emptyList())
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // one list for the count, the keys, the content types and the items
        val records = state.value
        // The keys come from record ids. LazyColumn requires unique keys, so two records with the
        // same id would make it throw.
        val keys = AttendanceRecordsKeyAdapter({ (it as AttendanceEntity).id }, records)
        // The title is the first lazy item, so it scrolls away with the records.
        item { Title("Attendance Records (${records.size})") }
        // Items are addressed by index into the same records snapshot, so the count, keys, content
        // types and cards all agree.
        items(records.size, key = { keys(it)!! }, contentType = AttendanceRecordsContentTypeAdapter(AttendanceRecordsNullLambda, records)) { index ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column { AttendanceRecordCardContent(isAdmin = isAdmin, viewModel = viewModel, record = records[index]) }
            }
        }
    }
}

/** The server's setting keys with their labels; the switches are the true/false settings. */
private val settingFields = listOf(
    "app_name" to "App Name",
    "duplicate_scan_minutes" to "Duplicate Scan Minutes",
    "max_scan_per_day" to "Max Scans Per Day",
    "timezone" to "Timezone",
    "minimum_attendance_duration" to "Minimum Attendance Duration"
)
/**
 * Switch values are kept as the strings "true" and "false" in the same map as the text fields.
 */
private val settingSwitches = listOf("gps_required" to "GPS Required", "offline_sync" to "Offline Sync")

@Composable
internal fun SettingsScreen(viewModel: AppViewModel) {
    // The settings load once each time this screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadAppSettings() }
    val settings = viewModel.appSettings
    // Every key used by the fields and switches is present, and nulls become empty strings, so
    // getValue below finds each key. For example, with settings still null, every field is empty
    // and both switches are off.
    val loaded = remember(settings) {
        mapOf(
            "app_name" to settings?.appName, "gps_required" to settings?.gpsRequired, "offline_sync" to settings?.offlineSync,
            "duplicate_scan_minutes" to settings?.duplicateScanMinutes, "max_scan_per_day" to settings?.maxScanPerDay,
            "timezone" to settings?.timezone, "minimum_attendance_duration" to settings?.minimumAttendanceDuration
        ).mapValues { it.value?.toString() ?: "" }
    }
    // values is keyed on loaded, so when new settings arrive, any unsaved edits are replaced by
    // the loaded values.
    var values by remember(loaded) { mutableStateOf(loaded) }
    ScreenColumn {
        Title("App Settings")
        // Each edit replaces the whole map with a copy in which one key has changed, which
        // triggers recomposition.
        settingFields.forEach { (key, label) -> Field(label, values.getValue(key)) { values = values + (key to it) } }
        settingSwitches.forEach { (key, label) ->
            val on = values.getValue(key) == "true"
            // The whole row handles the toggle and writes "true" or "false". The Switch has a null
            // onCheckedChange, so it only displays the state.
            Row(modifier = Modifier.fillMaxWidth().toggleable(on) { values = values + (key to it.toString()) }) {
                Text(label, modifier = Modifier.weight(1f).padding(top = 12.dp))
                Switch(checked = on, onCheckedChange = null)
            }
        }
        Messages(viewModel.settingsErrorMessage, viewModel.settingsSuccessMessage)
        // Only keys whose value differs from the loaded one are sent. For example, turning GPS off
        // alone sends just gps_required set to "false", and pressing save with no changes sends an
        // empty map.
        Button(
            onClick = { viewModel.saveAppSettings(values.filter { (key, value) -> value != loaded[key] }) },
            enabled = !viewModel.isSettingsLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Save Settings") }
    }
}
