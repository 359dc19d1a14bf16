/*
 * Coroutine exception handler under the standard handler key whose empty handleException discards
 * any uncaught exception from the history update job.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UpdateHistoryExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {}

}
