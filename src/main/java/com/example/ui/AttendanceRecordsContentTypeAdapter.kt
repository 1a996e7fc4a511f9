/*
 * Adapts a per-item content-type function to an index lookup; out-of-range indexes throw.
 */
package com.example.ui

// Maps a list index to the content type of the item at that index
class AttendanceRecordsContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
