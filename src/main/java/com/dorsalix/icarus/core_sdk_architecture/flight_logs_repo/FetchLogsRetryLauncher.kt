package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Runs one FetchLogsBody in the given scope. The shared result goes to the body; the handler
 * swallows a failure.
 */
internal class FetchLogsRetryLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val index: Int,
    private val repository: AutoflyFlightLogsRepository,
    private val timeFrom: Long,
    private val oldestFetchTime: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // join suspends until the job has ended, whether it completed or failed, and does not
        // rethrow the failure.
        scope.launch(
            context = FetchLogsExceptionHandler(
                key = CoroutineExceptionHandler.Key,
            ),
            block = FetchLogsBody(
                result = result,
                repository = repository,
                timeFrom = timeFrom,
                oldestFetchTime = oldestFetchTime,
            ),
        ).join()
    }
}
