/*
 * Coroutine exception handler with an empty body, passed to the launch calls that fill each Ref;
 * any exception routed here is dropped without logging.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LocalAflFilesExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    // Exceptions are swallowed; the caller keeps its fallback result.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
