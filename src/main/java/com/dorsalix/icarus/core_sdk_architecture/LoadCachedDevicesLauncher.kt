package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadCachedDevicesLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val repository: DevicesRepository,
) {
    suspend fun run(scope: CoroutineScope) {
        // join() makes run wait for the load, so result.element is set before run returns.
        scope.launch(LoadCachedDevicesExceptionHandler()) {
            loadCachedDevicesBody(result, repository)
        }.join()
    }
}
