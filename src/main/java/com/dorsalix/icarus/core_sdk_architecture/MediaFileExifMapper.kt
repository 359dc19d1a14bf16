/*
 * Carries a media file's creation time, index and name, and renders them as one debug string.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.DateUtil

data class MediaFileExifMapper(
    val createdAt: Long? = null,
    val fileIndex: Int? = null,
    val djiFileName: String? = null
) {
    override fun toString(): String {
        // A null createdAt is formatted as time zero.
        val createdAtFormatted = DateUtil.dateFormattedDebug(createdAt ?: 0L)
        return "name:$djiFileName;index:$fileIndex:time=$createdAtFormatted ($createdAt)"
    }
}
