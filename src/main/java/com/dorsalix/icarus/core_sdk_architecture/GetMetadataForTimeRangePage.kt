/*
 * Fetches one metadata page for the time range into result, so a caller in another coroutine can
 * read it after joining.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.jvm.internal.Ref

suspend fun AutoflyMediaExifManager.getMetadataForTimeRangePage(
    result: Ref.ObjectRef<List<AutoflyMediaMetadata>>,
    startTime: Long,
    endTime: Long,
    currentPage: Ref.IntRef,
    pageSize: Int
) {
    // currentPage is only read here, and this never advances it.
    result.element = mediaMetadataUseCase.getMetadataPage(
        startTime = startTime,
        endTime = endTime,
        page = currentPage.element,
        pageSize = pageSize,
    )
}
