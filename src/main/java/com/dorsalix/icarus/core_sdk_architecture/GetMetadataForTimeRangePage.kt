package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

/**
 * currentPage is only read here, never advanced; the caller moves it between pages.
 */
suspend fun AutoflyMediaExifManager.getMetadataForTimeRangePage(
    result: Ref.ObjectRef<List<MediaMetadata>>,
    startTime: Long,
    endTime: Long,
    currentPage: Ref.IntRef,
    pageSize: Int
) {
    result.element = mediaMetadataUseCase.getMetadataPage(
        startTime = startTime,
        endTime = endTime,
        currentPage = currentPage.element,
        pageSize = pageSize,
    )
}
