/*
 * Exception handler element that occupies the context's single handler slot, because it is built
 * with CoroutineExceptionHandler.Key.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ExportWorkerExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    /**
     * The failure is ignored: nothing is logged, rethrown or passed on.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // do nothing ...
    }
}
