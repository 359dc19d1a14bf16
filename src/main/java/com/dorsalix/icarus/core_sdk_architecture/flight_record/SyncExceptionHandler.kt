/*
 * Exception handler tied to its manager: when handed a coroutine failure, it clears the manager's
 * isSyncing flag so the flag does not stay set.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

private class SyncExceptionHandler(private val owner: AutoflyFlightRecordManagerImpl) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only the flag changes; the exception is not logged or rethrown here.
        owner.isSyncing = false
    }
}
