/*
 * Runs LoadDevicesBody in a coroutine launched in the caller's scope with
 * LoadDevicesExceptionHandler attached, joining it so result is populated before run returns.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadDevicesLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: DevicesRepository
) {
    suspend fun run(scope: CoroutineScope) {
        scope.launch(LoadDevicesExceptionHandler()) {
            LoadDevicesBody(result, repository).run()
        }.join()
    }
}
