/*
 * Exception handler for the camera position launch, keyed as a CoroutineExceptionHandler; it drops
 * every exception without logging or rethrowing.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CameraPositionLaunchExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        // intentionally do nothing
    }
}
