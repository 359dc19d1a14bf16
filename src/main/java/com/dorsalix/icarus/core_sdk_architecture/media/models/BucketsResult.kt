/*
 * Result of a sessions fetch: a possibly null session list or a sync error.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import com.dorsalix.icarus.core_models.local.sync.MediaSyncThrowable

sealed class BucketsResult {
    data class Success(val sessions: List<AutoflySession>?) : BucketsResult()
    data class Error(val error: MediaSyncThrowable) : BucketsResult()
}
