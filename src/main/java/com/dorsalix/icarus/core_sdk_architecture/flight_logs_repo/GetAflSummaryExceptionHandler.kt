/*
 * Handler element that GetAflSummaryLauncher puts in the summary job's launch context, registered
 * under the standard handler key so the coroutine finds it.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class GetAflSummaryExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is swallowed; the launched job just ends.
    }
}
