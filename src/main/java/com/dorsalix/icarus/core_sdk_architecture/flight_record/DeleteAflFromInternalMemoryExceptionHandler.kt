/*
 * Coroutine exception handler registered under the CoroutineExceptionHandler key that discards
 * each exception it receives, writing nothing to the log and leaving no other record.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

@Suppress("UNUSED_PARAMETER")
internal class DeleteAflFromInternalMemoryExceptionHandler(CoroutineExceptionHandler: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
