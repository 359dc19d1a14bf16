/*
 * Names three stages of preparing a download; their declaration order fixes each ordinal.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

enum class DownloadPrepStage {
    READING_MEDIA_LIST,
    SORTING_SESSIONS,
    FILTERING_NEW_FILES
}
