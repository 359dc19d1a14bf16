/*
 * Contract for syncing Autofly flight logs, either one log given by its summary, returning a
 * Boolean, or through a call that takes no arguments.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.sync

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary

interface AutoflyFlightLogSyncManager {
    suspend fun syncFlightLog(summary: AutoflyFlightLogSummary): Boolean
    suspend fun syncFlightLogs()
}
