/*
 * A coroutine context element whose handler discards every uncaught exception; the key given to
 * the constructor decides which context lookups find it.
 */
package com.dorsalix.icarus.ui_map.map

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class HandleMapClickExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Neither logs nor rethrows, so a failure in a coroutine using this handler leaves no trace.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}
