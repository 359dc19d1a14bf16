/*
 * Runs syncTimeRangePageFetch in a launched child coroutine that carries SyncTimeRangePageHandler,
 * then joins it, so the caller resumes only once that job has ended, whether it wrote the page
 * into result or not.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

suspend fun CoroutineScope.syncTimeRangePageLaunchOrNull(
    result: Ref.ObjectRef<Any?>, 
    manager: AutoflyMediaMetadataSyncManager, 
    timeRange: TimeRange, 
    currentPage: Ref.IntRef
) {
    val job = launch(SyncTimeRangePageHandler(CoroutineExceptionHandler.Key)) {
            syncTimeRangePageFetch(result, manager, timeRange, currentPage)
        }
    job.join()
}
