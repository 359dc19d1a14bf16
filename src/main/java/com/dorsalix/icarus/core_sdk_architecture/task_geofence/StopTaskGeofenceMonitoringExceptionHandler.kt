/*
 * Coroutine exception handler element that reacts to any exception by setting the given task
 * geofencing manager's settingsBeforeActiveControl to null, without inspecting or logging the
 * exception.
 */
package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class StopTaskGeofenceMonitoringExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val manager: AutoflyTaskGeofencingManager
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.settingsBeforeActiveControl = null
    }
}
