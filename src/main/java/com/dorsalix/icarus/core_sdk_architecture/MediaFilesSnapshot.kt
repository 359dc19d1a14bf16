package com.dorsalix.icarus.core_sdk_architecture

/**
 * Returns null only when both calls return null; the retry repeats the first call's arguments.
 */
suspend fun AutoflyMediaExifManager.mediaFilesSnapshot(initPageSize: Int): List<MediaFileExifMapper>? {
        // one retry when the first snapshot is unavailable
        return getMediaSnapshot(-1, initPageSize)
            ?: getMediaSnapshot(-1, initPageSize)
    }
