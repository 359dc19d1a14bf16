/*
 * Provides a do-nothing CoroutineExceptionHandler under the standard handler key, placed in the
 * launch context of updateSyncStateSafeLaunch.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class UpdateSyncStateSafeLaunchHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Exceptions are swallowed.
    }
}
