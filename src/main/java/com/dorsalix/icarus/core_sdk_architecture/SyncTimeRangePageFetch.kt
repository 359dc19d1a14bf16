/*
 * Loads one page of stored metadata between the range's from and to times into the shared result
 * reference.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

suspend fun syncTimeRangePageFetch(
    result: Ref.ObjectRef<Any?>, 
    manager: AutoflyMediaMetadataSyncManager, 
    timeRange: TimeRange, 
    currentPage: Ref.IntRef
) {
    // The page size is fixed at 200, and the page index is only read here.
    result.element = manager.dbUseCase.getMetadataPage(timeRange.fromTime, timeRange
                            .toTime, currentPage.element, 200)
}
