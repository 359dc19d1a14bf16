package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TimeIntervalRecordsLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val i: Int,
    private val provider: AutoflyFlightDataProvider,
    private val startTime: Long,
    private val safeDiffMs: Long,
    private val endTime: Long
) {
    // Runs the load in a child job and waits for it; a failure leaves the result empty.
    suspend fun invoke(scope: CoroutineScope) = scope.launch(
        TimeIntervalExceptionHandler(CoroutineExceptionHandler.Key, result, i)
    ) {
        // join returns normally even when this job fails, so callers must check result rather than
        // expect an exception.
        TimeIntervalRecordsLoader(result, provider, startTime, safeDiffMs, endTime).invoke()
    }.join()
}
