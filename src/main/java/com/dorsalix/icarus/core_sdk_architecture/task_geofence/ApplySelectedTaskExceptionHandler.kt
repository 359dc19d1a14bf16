/*
 * Coroutine exception handler element stored under the given key; its handleException body is
 * empty, so caught exceptions cause no action.
 */
package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ApplySelectedTaskExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
