/*
 * The teacher's scan screen: the arrival/departure mode with its toggle, the GPS status, a field
 * where a scanned or typed student code is submitted, the last scan's details and message, and the
 * pending-sync count with the manual sync action.
 */
package com.example.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws its values from the view model on each composition. Only the pending-sync count is
 * collected from a flow; every other value is a plain property read. All buttons hand their action
 * straight back to the view model.
 */
@Composable
internal fun ScanScreen(viewModel: AppViewModel) {
    // The typed code is remembered across recompositions. Nothing here clears it after a submit,
    // so the same code stays in the field and can be sent again.
    var code by remember { mutableStateOf("") }
    val pending by viewModel.pendingSyncCount.collectAsState()
    ScreenColumn {
        Card(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Mode: ${viewModel.scanMode}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("GPS: ${viewModel.gpsStatusMessage}", fontSize = 12.sp, color = Color.Gray)
                    // The position line appears only while GPS is reported available, so a missing
                    // fix shows the status message alone.
                    if (viewModel.isGpsAvailable) {
                        Text("Position: ${viewModel.currentLatitude}, ${viewModel.currentLongitude}", fontSize = 11.sp, color = Color.Gray)
                    }
                }
                OutlinedButton(onClick = { viewModel.toggleScanMode() }) {
                    // The label always offers the other mode. Any scanMode other than "ARRIVAL" is
                    // treated as departure, so an unexpected value still shows "Switch to
                    // Arrival".
                    Text(if (viewModel.scanMode == "ARRIVAL") "Switch to Departure" else "Switch to Arrival", fontSize = 12.sp)
                }
            }
        }
        TextButton(onClick = { viewModel.requestGpsLocation() }) { Text("Refresh GPS") }
        Field("Student Code", code) { code = it }
        // The code is passed exactly as typed, untrimmed and possibly empty. The button is
        // disabled and relabelled while isProcessingScan is true, so a second submit cannot start
        // while one is being processed.
        Button(
            onClick = { viewModel.simulateQRScan(code) },
            enabled = !viewModel.isProcessingScan,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (viewModel.isProcessingScan) "Processing..." else "Submit Scan") }
        Messages(viewModel.scanErrorMessage, viewModel.scanSuccessMessage)
        // An empty lastScannedStudentRef means no scan has been shown yet, so the details card
        // stays hidden until the first scan sets it.
        if (viewModel.lastScannedStudentRef.isNotEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text(viewModel.lastScannedStudentName, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text("Ref: ${viewModel.lastScannedStudentRef}", fontSize = 12.sp, color = Color.DarkGray)
                    Text("Time: ${viewModel.lastScannedTime}", fontSize = 12.sp, color = Color.Gray)
                    Text("Location: ${viewModel.lastScannedLocation}", fontSize = 12.sp, color = Color.Gray)
                }
            }
        }
        // The count comes from the collected flow and updates on its own. The Sync Now button
        // below is always enabled, whatever the count.
        Text("Pending sync: $pending", fontSize = 14.sp, fontWeight = FontWeight.Medium)
        OutlinedButton(onClick = { viewModel.triggerManualSync() }, modifier = Modifier.fillMaxWidth()) { Text("Sync Now") }
    }
}
