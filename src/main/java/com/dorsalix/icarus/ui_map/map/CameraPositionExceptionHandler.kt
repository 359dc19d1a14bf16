/*
 * Coroutine exception handler stored under the standard handler key; its handleException ignores
 * every exception, so nothing is logged, rethrown or reported.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CameraPositionExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        // intentionally do nothing
    }
}
