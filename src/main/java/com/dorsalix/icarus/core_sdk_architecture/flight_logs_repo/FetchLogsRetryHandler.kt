/*
 * Coroutine exception handler that clears a shared result holder when an uncaught exception
 * reaches it.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

private class FetchLogsRetryHandler(
    key: CoroutineExceptionHandler.Key,
    private val result: Ref.ObjectRef<ListPageResponse<FlightLogDTO>?>,
    private val attempt: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Drops any page stored before the failure, so readers see null rather than stale data.
        result.element = null
    }
}
