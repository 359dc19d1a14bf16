/*
 * Lists the three sync states a media file can have.
 */
package com.dorsalix.icarus.core_models.local

enum class MediaFileSyncStatus {
    NEW,
    DOWNLOADED,
    SYNCED
}
