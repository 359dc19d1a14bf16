/*
 * Coroutine exception handler, registered under the key passed in, whose handleException has an
 * empty body, so exceptions it receives are neither logged nor rethrown.
 */
package com.dorsalix.icarus.ui_drawer

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class OnLTEDataChangeExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored.
    }
}
