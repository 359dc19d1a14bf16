package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.DateUtil

import kotlin.jvm.internal.Ref

/**
 * Writes the page size into result.element; if a call throws, the element keeps whatever the
 * caller set.
 */
suspend fun AutoflyMediaExifManager.initMediaPullPageSizeCalculation(result: Ref.ObjectRef<Int>) {
    val lastTakeOffTime = dataStoreRepository.getLong("last_take_off_time")
    // Example: 35 items since one minute before take off gives a page size of 45.
    result.element = when {
        // No take off time stored yet
        lastTakeOffTime == null -> 1_000
        // Check if the last take off time is different from today
        !DateUtil.isDatesSameDay(lastTakeOffTime, System.currentTimeMillis()) -> 200
        else -> {
            // Count metadata since 60 sec before the last take off, plus a margin of 10
            mediaMetadataUseCase.getMetadataCountInRange(
                lastTakeOffTime - 60_000L,
                System.currentTimeMillis(),
            ) + 10
        }
    }
}
