/*
 * Forwards the log file, the inspector's context, the file's own name and two relative paths from
 * AutoflyFlyLogsConstants to FileHelper.saveToPublicExternal, which does all the saving.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlyLogsConstants
import java.io.File

fun saveLastFlightLog(lastFlightLog: File, inspector: AutoflyFlightInspector) {
    FileHelper.saveToPublicExternal(
        lastFlightLog,
        inspector.context,
        lastFlightLog.name,
        AutoflyFlyLogsConstants.publicDJIRelativePath,
        AutoflyFlyLogsConstants.fallbackDJIDocumentsRelativePath
    )
}
