package com.example.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on student_ref makes a second row with the same reference conflict, so inserts
 * fail unless the DAO replaces or ignores it. Optional fields default to empty strings and status
 * defaults to Active.
 */
@Entity(tableName = "students", indices = [Index(value = ["student_ref"], unique = true)])
data class StudentEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "student_ref") val studentRef: String,
    @ColumnInfo(name = "student_name") val studentName: String,
    @ColumnInfo(name = "class") val className: String,
    @ColumnInfo(name = "department") val department: String,
    @ColumnInfo(name = "qr_code") val qrCode: String,
    @ColumnInfo(name = "emergency_contact") val emergencyContact: String = "",
    @ColumnInfo(name = "photo_url") val photoUrl: String = "",
    @ColumnInfo(name = "created_at") val createdAt: String = "",
    @ColumnInfo(name = "parent_name") val parentName: String = "",
    @ColumnInfo(name = "parent_phone") val parentPhone: String = "",
    @ColumnInfo(name = "whatsapp_number") val whatsappNumber: String = "",
    @ColumnInfo(name = "address") val address: String = "",
    @ColumnInfo(name = "emergency_contact_name") val emergencyContactName: String = "",
    @ColumnInfo(name = "emergency_contact_phone") val emergencyContactPhone: String = "",
    @ColumnInfo(name = "qr_path") val qrPath: String = "",
    @ColumnInfo(name = "status") val status: String = "Active"
)
