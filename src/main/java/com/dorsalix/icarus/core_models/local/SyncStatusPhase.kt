/*
 * Names the current sync step; unlike SyncMode, it has no combined value.
 */
package com.dorsalix.icarus.core_models.local

enum class SyncStatusPhase {
    DOWNLOAD, UPLOAD
}
