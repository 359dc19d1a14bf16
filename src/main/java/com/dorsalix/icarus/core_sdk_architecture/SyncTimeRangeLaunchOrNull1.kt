/*
 * Runs SyncTimeRangeLaunchOrNull1Body in a launched child coroutine that has a separate exception
 * handler in its context, then suspends until that job completes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

suspend fun CoroutineScope.syncTimeRangeLaunchOrNull1(
    result: Ref.ObjectRef<Any?>, 
    manager: AutoflyMediaMetadataSyncManager, 
    timeRange: TimeRange
) {
    val job = launch(SyncTimeRangeLaunchOrNull1Handler(CoroutineExceptionHandler.Key)) {
            syncTimeRangeLaunchOrNull1Body(result, manager, timeRange)
        }
    job.join()
}
