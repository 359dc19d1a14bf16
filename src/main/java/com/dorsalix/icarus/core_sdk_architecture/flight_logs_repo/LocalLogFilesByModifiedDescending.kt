/*
 * Orders files newest first: the right file's modification time is passed first to compareValues,
 * which reverses the natural ascending order.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.lastModifiedSecure
import java.io.File

private class LocalLogFilesByModifiedDescending : Comparator<File> {
    override fun compare(lFile: File, rFile: File): Int = compareValues(
        rFile.lastModifiedSecure(),
        lFile.lastModifiedSecure()
    )
}
