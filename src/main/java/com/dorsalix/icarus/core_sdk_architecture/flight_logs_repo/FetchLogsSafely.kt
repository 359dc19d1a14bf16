/*
 * Runs fetchLogsBlock in a child coroutine of the receiver scope and suspends until that child
 * ends, so the caller reads the shared result only after the fetch has finished.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.fetchLogsSafely(
    result: Ref.ObjectRef<ListPageResponse<FlightLogDTO>?>,
    repository: AutoflyFlightLogsRepository,
    timeFrom: Long
) {
    // Failures are swallowed; the result keeps whatever the block set before failing.
    launch(
        CoroutineExceptionHandler { _, _ -> }
    ) {
        // Nothing is returned; result is the only output.
        fetchLogsBlock(result, repository, timeFrom)
    }.join()
}
