/*
 * Orders top teachers by totalScans, highest first, by comparing b to a.
 */
package com.example.repository

import com.example.network.TopTeacherInfo

class TopTeacherScansComparator : Comparator<TopTeacherInfo> {
    override fun compare(a: TopTeacherInfo, b: TopTeacherInfo): Int {
        return b.totalScans.compareTo(a.totalScans)
    }
}
