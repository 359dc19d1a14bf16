/*
 * Fetches logs between an optional start and a fixed end in a child coroutine, saves them, records
 * the earliest start seen, and waits for completion before returning.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.launchFetchLogsInRange(
    result: Ref.ObjectRef<ListPageResponse<FlightLogDTO>?>,
    repository: AutoflyFlightLogsRepository,
    timeFrom: Long?,
    timeToChecked: Long
) {
    // Failures are swallowed; the result keeps whatever the block set before failing.
    launch(
        CoroutineExceptionHandler { _, _ -> }
    ) {
        val timeTo = timeToChecked

        val response = repository.remoteUseCase.execute(timeFrom = timeFrom, timeTo = timeTo)
        // A null response or item list throws here, before anything is saved.
        val items = response?.items!!

        repository.dbUseCase.saveLog(items)
        // Only move the stored oldest fetch time further back, never forward.
        val oldestFetchTime = repository.dataStoreRepository.getLong("flight_logs_oldest_fetch_time")
        // Example: with 1000 stored, timeFrom 800 writes 800 and timeFrom 1200 keeps 1000. A null
        // timeFrom never writes, and with nothing stored any start is accepted.
        if (timeFrom != null && (oldestFetchTime == null || timeFrom < oldestFetchTime)) {
            repository.dataStoreRepository.setLong("flight_logs_oldest_fetch_time", timeFrom)
        }
        result.element = response
    }.join()
}
