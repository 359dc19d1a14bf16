/*
 * Possible outcomes of one share request: an archive path, no logs to share, or a failure.
 */
package com.dorsalix.icarus.feature_firebase

internal sealed interface ShareLogsEvent {
    data class ArchiveReady(val zipPath: String) : ShareLogsEvent
    data object NoLogs : ShareLogsEvent
    data object Failed : ShareLogsEvent
}
