/*
 * Exception handler, registered under the given key, whose handleException ignores every exception
 * it receives.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class LoadRemoteTasksHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * The exception is neither logged nor rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
