/*
 * Supplies the handler the template-deletion launchers attach; it drops any exception it receives,
 * leaving the shared result unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class DeleteTemplatesExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        return
    }
}
