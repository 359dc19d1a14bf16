/*
 * Starts SaveLastSyncedTimeBlock as a new coroutine in the given scope, with the empty exception
 * handler in its context, then joins it so invoke suspends until the save ends.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveLastSyncedTimeLauncher(
    private val time: Long,
    private val manager: AutoflyMediaMetadataSyncManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(
            context = SaveLastSyncedTimeExceptionHandler(CoroutineExceptionHandler.Key),
            block = SaveLastSyncedTimeBlock(time = time, manager = manager)
        ).join()
    }
}
