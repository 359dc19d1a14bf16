/*
 * Coroutine exception handler that may show the generic error toast when the coroutine carrying it
 * fails, depending on a constructor flag.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

//region changeTaskStatusSafeLaunch
class ChangeTaskStatusExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val needToShowToast: Boolean,
    private val manager: AutoflyFlightTasksManager,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // When needToShowToast is false, the failure is swallowed with no user feedback.
        if (needToShowToast) {
            manager.toastUtils.showToast(R.string.error_happened)
        }
    }
}
