package com.dorsalix.icarus.feature_logs_export

/**
 * Client-set values for the `appVersion` / `appCode` metadata in the exported logs
 * archive.
 */
object LogsExportConfig {
    /** Human-readable app version included in the exported logs. */
    var appVersion: String = "djiv5"

    /** Build / version code shown alongside [appVersion]. */
    var appCode: Int? = null
}
