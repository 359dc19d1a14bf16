/*
 * Runs one flight-log sync in a launched child coroutine and waits for it; result becomes Unit
 * when the sync returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.syncFlightLogsWithRetry(
    result: Ref.ObjectRef<Any?>,
    index: Int,
    owner: AutoflyFlightRecordManagerImpl
) {
    // A failed attempt leaves the result cleared
    val job = launch(object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            result.element = null
        }
    }) {
        owner.aflSyncManager.syncFlightLogs()
        // Reached only if syncFlightLogs returns without throwing.
        result.element = Unit
    }

    // join keeps this function suspended until the child ends, so result is set before it returns.
    job.join()
}
