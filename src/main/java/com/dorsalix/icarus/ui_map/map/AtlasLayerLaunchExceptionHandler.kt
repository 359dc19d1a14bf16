/*
 * Coroutine exception handler for the atlas layer launch, registered under the standard handler
 * key; it discards every exception it is given, logging or rethrowing nothing.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AtlasLayerLaunchExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        // intentionally do nothing
    }
}
