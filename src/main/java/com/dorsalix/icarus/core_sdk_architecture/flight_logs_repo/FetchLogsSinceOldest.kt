/*
 * Fetches flight logs from timeFrom to now, saves them locally, moves the stored oldest fetch time
 * back if needed, then publishes the page through result.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import kotlin.jvm.internal.Ref

private suspend fun fetchLogsSinceOldest(
    result: Ref.ObjectRef<ListPageResponse<FlightLogDTO>?>,
    repository: AutoflyFlightLogsRepository,
    timeFrom: Long,
    oldestFetchTime: Long
) {
    val response = repository.remoteUseCase.execute(timeFrom = timeFrom, timeTo = System.currentTimeMillis())
    // A null response or item list throws here, leaving storage and result untouched.
    val items = response?.items!!

    repository.dbUseCase.saveLog(items)
    // Only move the stored oldest fetch time further back, never forward.
    if (timeFrom < oldestFetchTime) {
        repository.dataStoreRepository.setLong("flight_logs_oldest_fetch_time", timeFrom)
    }
    result.element = response
}
