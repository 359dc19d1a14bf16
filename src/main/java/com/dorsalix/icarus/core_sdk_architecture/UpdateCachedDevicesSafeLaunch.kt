/*
 * Runs the cached-devices update in a new coroutine of the given scope, with errors ignored, and
 * suspends until it finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.rest.Device

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

internal class UpdateCachedDevicesSafeLaunch(
    private val repository: DevicesRepository,
    private val devices: List<Device>,
    private val selectFirstAsSelected: Boolean
) {
     suspend operator fun invoke(scope: CoroutineScope) = scope.launch(
        context = UpdateCachedDevicesHandler(CoroutineExceptionHandler.Key),
        start = CoroutineStart.DEFAULT
    ) {
        UpdateCachedDevicesBody(repository, devices, selectFirstAsSelected).execute()
    }.join()
}
