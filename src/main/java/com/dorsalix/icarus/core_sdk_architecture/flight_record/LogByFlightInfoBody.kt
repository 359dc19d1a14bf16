package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import kotlin.jvm.internal.Ref

/**
 * Body of the log fetching process, retrieves the log summaries by flight time interval.
 *
 * Uses the start and end time of the [AutoflyFlightInfo] to retrieve the flight logs
 * from the logs database of the provided [AutoflyFlightDataProvider]; the result is null
 * when either time is missing.
 */
internal class LogByFlightInfoBody(
    private val result: Ref.ObjectRef<List<AutoflyFlightLogSummary>?>,
    private val flightInfo: AutoflyFlightInfo,
    private val provider: AutoflyFlightDataProvider
) {
    suspend fun execute() {
        // The query window is padded by one second each side: start 10_000 and end 70_000 query
        // 9_000 to 71_000. Missing times skip the query entirely.
        result.element =
            if (flightInfo.startTime == null || flightInfo.endTime == null) null
            else provider.logsDb.getFlightLogByTime(
                flightInfo.startTime!! - 1000L, // starts one second before the flight start time
                flightInfo.endTime!! + 1000L // ends one second after the flight end time
            )
    }
}
