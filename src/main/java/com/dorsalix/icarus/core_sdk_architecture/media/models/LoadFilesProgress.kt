/*
 * Mutable progress of a file load, tracked by file index and by megabytes; every field is nullable
 * and starts null.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

data class LoadFilesProgress(
    var currentIndex: Int? = null,
    var totalFilesCount: Int? = null,
    var currentProgressMb: Float? = null,
    var totalFileSizeMb: Float? = null
) {
    /**
     * Null fields print as "null", for example "current = null from 5".
     */
    override fun toString(): String {
        return "current = $currentIndex from $totalFilesCount; progress $currentProgressMb from $totalFileSizeMb"
    }
}
