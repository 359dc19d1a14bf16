/*
 * Coroutine exception handler, keyed as the context's exception handler, whose empty body drops
 * any exception it receives without logging.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ReplaceRecentUsedFileNameExceptionHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
