/*
 * Coroutine exception handler with an empty body: any exception handed to it is consumed with no
 * state change, event or log.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LoadUserIfNeedSuspendExceptionHandler(key: CoroutineExceptionHandler.Key): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
