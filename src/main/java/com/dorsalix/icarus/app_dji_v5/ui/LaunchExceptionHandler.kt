/*
 * Installed in a coroutine context under the CoroutineExceptionHandler key, it receives uncaught
 * exceptions from a root coroutine and drops them.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class LaunchExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are ignored.
    }
}
