/*
 * Launches LoadDevicesAndSaveToDBBody in a new coroutine of the caller's scope, with the
 * discarding handler in its context, and suspends until it completes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadDevicesAndSaveToDBLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: DevicesRepository
) {
    suspend fun run(scope: CoroutineScope) {
        // join ensures result.element is only read by callers after the body has finished.
        scope.launch(LoadDevicesAndSaveToDBExceptionHandler()) {
            LoadDevicesAndSaveToDBBody(result, repository).run()
        }.join()
    }
}
