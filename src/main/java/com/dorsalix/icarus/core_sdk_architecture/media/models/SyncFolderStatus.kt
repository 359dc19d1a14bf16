/*
 * Sync state of a whole folder: none, some or all files.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

enum class SyncFolderStatus {
    NOT_SYNCED,
    PARTIALLY_SYNCED,
    SYNCED
}
