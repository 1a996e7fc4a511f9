/*
 * Turns a per-item key function into a per-index one; out-of-range indexes throw.
 */
package com.example.ui

// Maps a list index to the key of the item at that index
class AttendanceRecordsKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
