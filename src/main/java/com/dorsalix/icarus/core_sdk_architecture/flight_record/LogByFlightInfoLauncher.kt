package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launcher for fetching log files associated with a flight.
 *
 * Retrieves the log data by the flight start and end time, and stores it in [result].
 */
internal class LogByFlightInfoLauncher(
    private val result: Ref.ObjectRef<List<AutoflyFlightLogSummary>?>,
    private val attempt: Int,
    private val flightInfo: AutoflyFlightInfo,
    private val provider: AutoflyFlightDataProvider
) {
    /**
     * Launches coroutine to fetch log files and waits for it to finish.
     */
    suspend fun CoroutineScope.launchAndJoin() {
        // The handler clears result on failure only when the receiving scope is a supervisor
        // scope; otherwise the failure cancels the parent instead.
        launch(
            LogByFlightInfoExceptionHandler(
                attempt = attempt,
                result = result
            )
        ) {
            // After join, result holds the fetched logs, or null if either time was missing or the
            // fetch failed.
            LogByFlightInfoBody(
                provider = provider,
                result = result,
                flightInfo = flightInfo
            ).execute()
        }.join()
    }
}
