package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

suspend fun CoroutineScope.syncTimeRangeLaunchOrNull2(
    result: Ref.ObjectRef<Any?>, 
    manager: AutoflyMediaMetadataSyncManager, 
    timeRange: TimeRange, 
    currentPage: Ref.IntRef
) {
    // If the fetch throws, result keeps its prior value; join waits for either outcome before
    // returning.
    val job = launch(SyncTimeRangeLaunchOrNull2Handler(CoroutineExceptionHandler.Key)) {
            syncTimeRangeLaunchOrNull2Fetch(result, manager, timeRange, currentPage)
        }
    job.join()
}
