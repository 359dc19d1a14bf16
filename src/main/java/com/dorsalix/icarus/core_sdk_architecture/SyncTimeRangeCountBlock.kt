package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

/**
 * Stores the number of local metadata entries inside [timeRange] in [result].
 */
suspend fun syncTimeRangeSafe(
    result: Ref.ObjectRef<Any?>,
    manager: AutoflyMediaMetadataSyncManager,
    timeRange: TimeRange
) {
    // If the count query throws, result is not assigned and keeps its prior value.
    result.element = manager.dbUseCase.getMetadataCountInRange(
        timeRange.fromTime,
        timeRange.toTime
    )
}
