/*
 * Supplies a coroutine exception handler that ignores every exception passed to it, so nothing is
 * logged, rethrown or recorded for the failure.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class AutoflyMissionsRepositorySaveWaypointExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        return
    }
}
