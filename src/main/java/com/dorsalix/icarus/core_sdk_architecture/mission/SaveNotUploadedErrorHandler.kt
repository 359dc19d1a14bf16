/*
 * A public coroutine context element registered under the key it is given, so it fills the
 * exception-handler slot of any context it is added to.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SaveNotUploadedErrorHandler(key: CoroutineExceptionHandler.Key)
    : AbstractCoroutineContextElement(key)
            , CoroutineExceptionHandler {
    // Exceptions of the launched job are ignored
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
