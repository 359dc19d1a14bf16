/*
 * Coroutine exception handler registered under the CoroutineExceptionHandler key that logs an
 * error naming clearOldLogsFromCacheIfNeeded under the AFLLogsCleaner tag. The throwable itself is
 * not passed to Timber, so only its message appears.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

internal class ClearOldLogsExceptionHandler(CoroutineExceptionHandler: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("AFLLogsCleaner").e("clearOldLogsFromCacheIfNeeded: error while cleaning old logs: ${exception.message}")
    }
}
