package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.SkychargeExecuteResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs one land request in the given scope and waits for it to finish.
internal suspend fun AutostartExecutor.launchOpenBoxIfNeed(
    scope: CoroutineScope,
    result: Ref.ObjectRef<SkychargeExecuteResult?>,
) {
    // A throw becomes FAILED in result, and join() keeps the caller from reading result before the
    // request ends.
    scope.launch(openBoxIfNeedExceptionHandler(result)) {
        openBoxIfNeedBody(result)
    }.join()
}
