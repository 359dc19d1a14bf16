/*
 * Loads one metadata page for the time range in a coroutine of scope and suspends until it
 * finishes, so result holds the page on return.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun AutoflyMediaExifManager.launchGetMetadataForTimeRange(
    scope: CoroutineScope,
    result: Ref.ObjectRef<List<AutoflyMediaMetadata>>,
    startTime: Long,
    endTime: Long,
    currentPage: Ref.IntRef,
    pageSize: Int
) {
    val job = scope.launch(GetMetadataForTimeRangeExceptionHandler(CoroutineExceptionHandler.Key)) {
        getMetadataForTimeRangePage(
            result = result,
            startTime = startTime,
            endTime = endTime,
            currentPage = currentPage,
            pageSize = pageSize,
        )
    }
    // join does not rethrow the launched job's exception, so after a failed read result keeps its
    // prior list.
    job.join()
}
