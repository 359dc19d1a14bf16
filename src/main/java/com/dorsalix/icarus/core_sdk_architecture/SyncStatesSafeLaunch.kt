package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the sync states in a child coroutine whose failures are swallowed, then waits for it.
 */
suspend fun loadSyncStatesSafe(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    manager: AutoflyMediaMetadataSyncManager
) {
    // join() returns once the load finishes or fails, so result is settled before the caller reads
    // it.
    scope.launch(SyncStatesHandler(CoroutineExceptionHandler)) {
        loadSyncStatesBlock(result, manager)
    }.join()
}
