/*
 * Keyed coroutine exception handler whose handling step ignores every exception.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class StartFileUploadExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    /**
     * Empty handling stops uncaught failures reaching the thread's default handler.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // no-op
    }
}
