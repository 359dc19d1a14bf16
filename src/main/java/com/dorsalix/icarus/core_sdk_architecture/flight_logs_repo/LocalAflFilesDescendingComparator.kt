/*
 * Orders files newest first by comparing b's modification time to a's; equal times give zero, so a
 * stable sort keeps their input order.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.lastModifiedSecure
import java.io.File
import java.util.Comparator

class LocalAflFilesDescendingComparator<T> : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        val aLastModified = a.lastModifiedSecure()
        val bLastModified = b.lastModifiedSecure()
        return bLastModified.compareTo(aLastModified)
    }
}
