/*
 * Coroutine exception handler registered under the standard handler key; its empty handleException
 * discards any uncaught exception from the layer retry loop.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ScheduleLayerAddingJobExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {}

}
