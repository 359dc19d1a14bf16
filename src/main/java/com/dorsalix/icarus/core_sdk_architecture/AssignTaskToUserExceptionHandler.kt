/*
 * Coroutine exception handler that shows the generic error toast through the manager's toast
 * utilities whenever the coroutine carrying it fails.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

//region assignTaskToUserSafeLaunch
class AssignTaskToUserExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val manager: AutoflyFlightTasksManager,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The exception itself is not inspected, so every failure shows the same message.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.toastUtils.showToast(R.string.error_happened)
    }
}
