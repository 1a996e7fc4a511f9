/*
 * Draws one attendance record inside its parent Column: a row whose weighted left column stacks
 * the student reference and a coloured sync badge, then scan date and time, the marking teacher,
 * raw GPS coordinates and an optional address. For admins, a delete icon sits at the row's end and
 * passes its id to AppViewModel.deleteAttendanceRecord. Nothing else here reads or changes state.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.AttendanceEntity

/**
 * As a ColumnScope extension, it can only be called from inside a Column's content.
 */
@Composable
internal fun ColumnScope.AttendanceRecordCardContent(
    isAdmin: Boolean,
    viewModel: AppViewModel,
    record: AttendanceEntity
) {
    Row(
        modifier = Modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width left after the delete button, so the
        // button keeps its own size at the row's end; for non-admins the column fills the row.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(record.studentRef, fontSize = 15.sp, fontWeight = FontWeight.Bold)

                // Badge background, text colour and label for the sync state; anything unknown counts as pending
                val syncStatus = record.syncStatus
                // Matching ignores case, so "synced" maps to Completed and "FAILED" to Failed,
                // while a value such as "queued" falls to the else branch.
                val (background, foreground, label) = when {
                    syncStatus.equals("Completed", ignoreCase = true) || syncStatus.equals("SYNCED", ignoreCase = true) ->
                        Triple(Color(0xFFE8F5E9), Color(0xFF2E7D32), "Completed")
                    syncStatus.equals("Syncing", ignoreCase = true) || syncStatus.equals("SYNCING", ignoreCase = true) ->
                        Triple(Color(0xFFE3F2FD), Color(0xFF1565C0), "Syncing")
                    syncStatus.equals("Failed", ignoreCase = true) || syncStatus.equals("FAILED", ignoreCase = true) ->
                        Triple(Color(0xFFFFEBEE), Color(0xFFC62828), "Failed")
                    else ->
                        Triple(Color(0xFFFFF3E0), Color(0xFFE65100), "Pending")
                }

                // CircleShape on a small Card rounds both ends fully, giving a pill badge tinted
                // with the chosen background.
                Card(
                    shape = CircleShape,
                    colors = CardDefaults.cardColors(containerColor = background)
                ) {
                    Text(
                        label,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        color = foreground,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // Date and time are shown exactly as stored, joined by one space, with no formatting.
            Text(
                "Date: ${record.scanDate} ${record.scanTime}",
                color = Color.DarkGray,
                fontSize = 12.sp
            )
            Text(
                "Marked by: ${record.teacherName} (${record.teacherUsername})",
                color = Color.Gray,
                fontSize = 12.sp
            )
            Text(
                "GPS: [${record.latitude}, ${record.longitude}]",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp
            )
            // The address line is dropped when location is empty or holds the literal placeholder
            // "Unknown Location", so only a real address is shown.
            if (record.location.isNotEmpty() && record.location != "Unknown Location") {
                Text(
                    "Address: ${record.location}",
                    color = MaterialTheme.colorScheme.secondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        if (isAdmin) {
            // remember, keyed on viewModel and record, keeps one click lambda across
            // recompositions and rebuilds it only when either changes, so the IconButton is not
            // handed a new onClick every time.
            IconButton(onClick = remember(viewModel, record) { { viewModel.deleteAttendanceRecord(record.id) } }) {
                Icon(Icons.Default.Delete, contentDescription = "Delete")
            }
        }
    }
}
