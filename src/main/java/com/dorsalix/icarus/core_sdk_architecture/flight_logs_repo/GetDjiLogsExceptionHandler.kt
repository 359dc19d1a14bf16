/*
 * Handler element of the same form as GetAflSummaryExceptionHandler, keyed under
 * CoroutineExceptionHandler.Key so a coroutine context holding it finds it as its exception
 * handler.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class GetDjiLogsExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is swallowed; the launched job just ends.
    }
}
