package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs one status request in the given scope and waits for it to finish.
internal suspend fun AutostartExecutor.launchGetSkychargeStatus(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
) {
    // A thrown request leaves null in result, and join() keeps the caller from reading result
    // before the request ends.
    scope.launch(CoroutineExceptionHandler { _, _ -> result.element = null }) {
        requestSkychargeStatus(result)
    }.join()
}
