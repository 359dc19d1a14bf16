/*
 * Holds the folder names, file prefix and relative paths for flight logs and DJI logs. Each kind
 * of log has a public path under an Autofly folder and a fallback path that also sits under the
 * documents directory.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import android.os.Environment
import java.io.File

object AutoflyFlyLogsConstants {
    const val AFL_FOLDER_NAME = "AutoflyFlightLogs"
    const val DJI_LOGS_FOLDER_NAME = "DJIFlightLogs"
    const val LOG_FILE_PREFIX = "AutoflyFlightRecord"
    const val ROUTES_FOLDER_NAME = "AutoflyFlightPathRoutes"

    /**
     * Every path ends with a separator, so a file name can be added directly.
     */
    val publicAFLRelativePath =
        "Autofly" + File.separator + AFL_FOLDER_NAME + File.separator

    val fallbackAFLDocumentsRelativePath =
        Environment.DIRECTORY_DOCUMENTS + File.separator + "Autofly" + File.separator + AFL_FOLDER_NAME + File.separator

    val publicDJIRelativePath =
        "Autofly" + File.separator + DJI_LOGS_FOLDER_NAME + File.separator

    val fallbackDJIDocumentsRelativePath =
        Environment.DIRECTORY_DOCUMENTS + File.separator + "Autofly" + File.separator + DJI_LOGS_FOLDER_NAME + File.separator

    const val RECORD_POINT_INTERVAL = 1000L
}
