/*
 * Coroutine exception handler that logs the exception and its stack trace under the TasksManager
 * tag. It neither rethrows the exception nor recovers from it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

class TasksUiExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.tag("TasksManager").e(exception, "getTasksUIItems failed: ${exception.message}")
    }
}
