/*
 * The admin's student and user sub-screens: the student registration form, the server sync of the
 * student list with its debug report, the student list with edit, delete and ID-card printing, and
 * the user registration form with the user list.
 */
package com.example.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.print.PrintManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.StudentEntity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

@Composable
internal fun StudentsScreen(viewModel: AppViewModel) {
    // collectAsState recomposes this screen whenever allStudentsList emits, so the count in the
    // list title and the cards below always come from the same snapshot.
    val students by viewModel.allStudentsList.collectAsState()
    // The copy being edited lives only in this composition, not in the view model, so switching to
    // another admin tab drops any unsaved edit and closes the editor.
    var editing by remember { mutableStateOf<StudentEntity?>(null) }
    val context = LocalContext.current
    ScreenColumn {
        Title("New Student")
        // Every form field reads and writes a property on viewModel, and the register button below
        // passes no arguments, so the typed values live in the view model rather than here.
        Field("Student Ref (optional)", viewModel.newStudentRef) { viewModel.newStudentRef = it }
        Field("Full Name", viewModel.newStudentName) { viewModel.newStudentName = it }
        Field("Class", viewModel.newStudentClass) { viewModel.newStudentClass = it }
        Field("Department", viewModel.newStudentDept) { viewModel.newStudentDept = it }
        Field("Parent's Name", viewModel.newStudentParentName) { viewModel.newStudentParentName = it }
        Field("Parent's Phone", viewModel.newStudentParentPhone) { viewModel.newStudentParentPhone = it }
        Field("WhatsApp Number", viewModel.newStudentWhatsappNumber) { viewModel.newStudentWhatsappNumber = it }
        Field("Address", viewModel.newStudentAddress) { viewModel.newStudentAddress = it }
        Field("Emergency Contact Name", viewModel.newStudentEmergencyContactName) { viewModel.newStudentEmergencyContactName = it }
        Field("Emergency Contact Phone", viewModel.newStudentEmergencyContactPhone) { viewModel.newStudentEmergencyContactPhone = it }
        Field("Photo File Path", viewModel.newStudentPhotoUrl) { viewModel.newStudentPhotoUrl = it }
        Messages(viewModel.studentFormError, viewModel.studentFormSuccess)
        Button(onClick = { viewModel.registerNewStudent() }, modifier = Modifier.fillMaxWidth()) { Text("Register Student") }

        Title("Student List (${students.size})")
        // The button is disabled while isStudentSyncLoading is true, so a second tap cannot start
        // another sync until the flag clears; the label follows the same flag.
        Button(
            onClick = { viewModel.syncStudents() },
            enabled = !viewModel.isStudentSyncLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (viewModel.isStudentSyncLoading) "Syncing..." else "Sync Students") }
        viewModel.lastStudentSyncTime?.let { Text("Last sync: $it", fontSize = 12.sp, color = Color.Gray) }
        Messages(viewModel.studentSyncErrorMessage, viewModel.studentSyncSuccessMessage)
        // The debug report appears only when it is non-null, in a small monospace font inside its
        // own card.
        viewModel.studentSyncDebugReport?.let { report ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Text(report, modifier = Modifier.padding(8.dp), fontSize = 9.sp, fontFamily = FontFamily.Monospace)
            }
        }
        // Cards are built with forEach inside the scrolling column, so every student's card is
        // composed at once rather than lazily.
        students.forEach { student ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text(student.studentName, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text("Ref: ${student.studentRef}", fontSize = 12.sp, color = Color.DarkGray)
                    Text("${student.className} - ${student.department}", fontSize = 12.sp, color = Color.Gray)
                    if (student.parentPhone.isNotEmpty()) Text("Parent: ${student.parentName} ${student.parentPhone}", fontSize = 12.sp, color = Color.Gray)
                    // The editor replaces the action buttons only on the card whose id equals the
                    // id of the copy in editing. Save passes that copy to updateStudent and then
                    // clears editing, which closes the editor. Cancel only clears editing,
                    // discarding the copy.
                    if (editing?.id == student.id) {
                        // onChange stores each changed copy back into editing, so every keystroke
                        // recomposes the editor with the new values.
                        StudentEditor(editing!!, { editing = it }, { viewModel.updateStudent(it); editing = null }, { editing = null })
                    } else {
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            TextButton(onClick = { editing = student }) { Text("Edit") }
                            TextButton(onClick = { viewModel.deleteStudentCard(student.id) }) { Text("Delete") }
                            // Print ID builds the card from this row's student and hands it to the
                            // system print service through printIdCard.
                            TextButton(onClick = { printIdCard(context, student) }) { Text("Print ID") }
                        }
                    }
                }
            }
        }
    }
}

/**
 * StudentEditor keeps no state of its own. Each field builds a copy with one property changed and
 * hands it to onChange. Only name, class, department and parent phone can be edited here, and
 * nothing is saved until Save Changes passes the current student to onSave.
 */
@Composable
private fun StudentEditor(student: StudentEntity, onChange: (StudentEntity) -> Unit, onSave: (StudentEntity) -> Unit, onCancel: () -> Unit) {
    Field("Edit Name", student.studentName) { onChange(student.copy(studentName = it)) }
    Field("Edit Class", student.className) { onChange(student.copy(className = it)) }
    Field("Edit Department", student.department) { onChange(student.copy(department = it)) }
    Field("Edit Parent's Phone", student.parentPhone) { onChange(student.copy(parentPhone = it)) }
    Row {
        TextButton(onClick = { onSave(student) }) { Text("Save Changes") }
        TextButton(onClick = onCancel) { Text("Cancel") }
    }
}

/**
 * The same four rule lines are passed to every printed ID card.
 */
private val idCardRules = listOf(
    "Carry this card at all times on school grounds",
    "Show the card to staff on request",
    "Report a lost card to the school office",
    "This card remains school property"
)

/** A black-on-white QR code of the text, as the card's back shows it. */
internal fun qrBitmap(text: String, size: Int = 256): Bitmap {
    // QRCodeWriter returns a size-by-size BitMatrix in which a true cell is a dark module.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    // Pixel i is read from column i % size and row i / size, which fills the array row by row as
    // createBitmap expects. For example, with size 256, index 257 is column 1 of row 1.
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    // Each pixel is either opaque black or opaque white, stored in the ARGB_8888 format.
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

/** The ID card of a student: QR of the student's code, the photo file when it can be read. */
internal fun idCardAdapter(context: Context, student: StudentEntity) = IdCardPrintDocumentAdapter(
    context,
    student.studentName,
    student.studentRef,
    student.className,
    student.department,
    student.emergencyContact.ifEmpty { student.parentPhone },
    qrBitmap(student.qrCode.ifEmpty { student.studentRef }),
    student.photoUrl.takeIf { it.isNotEmpty() }?.let { BitmapFactory.decodeFile(it.removePrefix("file://")) },
    idCardRules
)

private fun printIdCard(context: Context, student: StudentEntity) {
    // Casting getSystemService to PrintManager gives access to the platform print framework.
    val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
    // The job name includes the student ref, for example "ID_Card_ABC12". Null attributes leave
    // the page settings to the print dialog.
    printManager.print("ID_Card_${student.studentRef}", idCardAdapter(context, student), null)
}

@Composable
internal fun UsersScreen(viewModel: AppViewModel) {
    // The user list recomposes whenever allUsersList emits, and the title count follows it.
    val users by viewModel.allUsersList.collectAsState()
    ScreenColumn {
        Title("New User")
        Field("Username", viewModel.newRegUsername) { viewModel.newRegUsername = it }
        // password = true only masks what is displayed; the view model still holds the plain text.
        Field("Password", viewModel.newRegPassword, password = true) { viewModel.newRegPassword = it }
        Field("Full Name", viewModel.newRegName) { viewModel.newRegName = it }
        Field("Phone", viewModel.newRegPhone) { viewModel.newRegPhone = it }
        Field("Email", viewModel.newRegEmail) { viewModel.newRegEmail = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip shows as selected when newRegRole equals its label exactly, and tapping it
            // stores that capitalised label as the role.
            listOf("Teacher", "Principal", "Admin").forEach { role ->
                FilterChip(selected = viewModel.newRegRole == role, onClick = { viewModel.newRegRole = role }, label = { Text(role) })
            }
        }
        Messages(viewModel.regFormError, viewModel.regFormSuccess)
        Button(onClick = { viewModel.registerNewUser() }, modifier = Modifier.fillMaxWidth()) { Text("Register User") }

        Title("Users (${users.size})")
        users.forEach { user ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text("${user.username} (${user.role})", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // trim removes the separating space when either value is empty. For example,
                    // an empty email with phone 0801 shows "0801".
                    Text("${user.email} ${user.phone}".trim(), fontSize = 12.sp, color = Color.Gray)
                    Text("Status: ${user.status}", fontSize = 12.sp, color = Color.Gray)
                }
            }
        }
    }
}
