/*
 * Outcome of a snapshot request: either a MediaSyncThrowable or a possibly null list of sessions.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable

sealed class SnapshotResult {
    data class Error(val error: MediaSyncThrowable) : SnapshotResult()
    data class Success<T>(val sessions: List<T>?) : SnapshotResult()
}
