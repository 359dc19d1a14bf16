/*
 * Coroutine exception handler, registered under the handler key, that discards every exception it
 * receives without logging.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DeleteRecentFileFromDataStoreExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The body is empty, so the failure is dropped.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {}

}
