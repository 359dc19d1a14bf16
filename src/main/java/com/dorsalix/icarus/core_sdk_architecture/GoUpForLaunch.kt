package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs one climb attempt in the given scope and waits for it to finish.
internal suspend fun AutostartExecutor.launchGoUpFor(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Boolean?>,
    seconds: Int,
) {
    // A throw sets result to false, and join() makes the caller wait for the whole climb.
    scope.launch(goUpForExceptionHandler(result)) {
        goUpForBody(result, seconds)
    }.join()
}
