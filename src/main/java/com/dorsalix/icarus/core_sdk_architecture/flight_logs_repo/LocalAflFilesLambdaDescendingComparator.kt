/*
 * Sorts files newest first, like the descending comparator: b's modification time is compared to
 * a's, so the later file ranks first.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.lastModifiedSecure
import java.io.File
import java.util.Comparator

class LocalAflFilesLambdaDescendingComparator<T> : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        val aLastModified = a.lastModifiedSecure()
        val bLastModified = b.lastModifiedSecure()
        return bLastModified.compareTo(aLastModified)
    }

}
