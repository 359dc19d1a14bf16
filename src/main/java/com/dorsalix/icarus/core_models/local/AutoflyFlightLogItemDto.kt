/*
 * Groups a local flight log file with its type, sync status and loading flag, plus optional sync,
 * remote, flight and summary data, as one immutable value.
 */
package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_models.rest.FlightLogDTO

import java.io.File

data class AutoflyFlightLogItemDto(
    val flightLog: File,
    val logType: AutoflyFlightLogType,
    val flightSyncInfo: AutoflyFlightLogSync? = null,
    val remoteFlightLog: FlightLogDTO? = null,
    val flightInfo: AutoflyFlightInfo? = null,
    val aflSummary: AutoflyFlightLogSummary? = null,
    val syncStatus: FlightLogSyncStatus,
    val isLoading: Boolean,
)
