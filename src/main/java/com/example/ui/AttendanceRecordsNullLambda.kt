/*
 * Ignores its argument and returns null for every item.
 */
package com.example.ui

// Default content type for list items: always none
object AttendanceRecordsNullLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
