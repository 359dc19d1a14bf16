/*
 * Coroutine exception handler, registered under the key given to its constructor, that receives
 * uncaught exceptions from coroutines whose context holds it and discards them.
 */
package com.dorsalix.icarus.ui_drawer

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class OnItemClickExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions from the item click coroutine are ignored.
    }
}
