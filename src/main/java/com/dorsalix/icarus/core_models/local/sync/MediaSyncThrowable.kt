package com.dorsalix.icarus.core_models.local.sync

/**
 * Typed Throwable carrying a [MediaSyncErrorCode] plus an optional human-readable [errorMessage].
 */
data class MediaSyncThrowable(
    val code: MediaSyncErrorCode,
    val errorMessage: String? = null
) : Throwable(errorMessage)
