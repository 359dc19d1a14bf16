/*
 * Coroutine exception handler for task loading: on an uncaught exception it sets the manager's
 * isTasksLoading flag to false and does nothing else with the exception.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class LoadTasksExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val manager: AutoflyFlightTasksManager
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.isTasksLoading = false
    }

}
