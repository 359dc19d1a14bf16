/*
 * Coroutine exception handler whose handleException does nothing, so a failure in the coroutine
 * carrying it is neither reported nor shown to the user.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

//region checkIfNeedResetSafeLaunch
class CheckIfNeedResetExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
