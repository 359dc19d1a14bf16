package com.dorsalix.icarus.core_sdk_architecture

// Retries the snapshot once if the first attempt yields nothing
internal suspend inline fun AutoflyMediaExifManager.updateMediaMetadataInstancesCoroutine(
    fileIndex: Int,
) = getMediaSnapshot(fileIndex, 1000)
    ?: getMediaSnapshot(fileIndex, 1000)
