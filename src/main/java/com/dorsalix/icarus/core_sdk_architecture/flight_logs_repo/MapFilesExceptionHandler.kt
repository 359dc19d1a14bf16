/*
 * Coroutine exception handler whose handleException ignores every throwable; it is keyed as
 * CoroutineExceptionHandler, so it can be passed straight to launch.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MapFilesExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Failures are swallowed on purpose
    }
}
