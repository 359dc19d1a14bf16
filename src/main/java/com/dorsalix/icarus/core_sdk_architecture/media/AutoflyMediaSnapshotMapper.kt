package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.MediaFileExifMapper

/**
 * T is the element type of the snapshot list being mapped.
 */
interface AutoflyMediaSnapshotMapper<T> {
    /**
     * Maps from the SDK media snapshot to a list of MediaFileExifMapper
     */
    fun snapshotToExifMapper(snapshot: List<T>?): List<MediaFileExifMapper>?
}
