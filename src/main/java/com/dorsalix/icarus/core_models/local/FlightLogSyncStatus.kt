package com.dorsalix.icarus.core_models.local

/**
 * Enum class representing statuses of flight logs syncing
 * @property SYNCED - flight log is synced to cloud
 * @property LOCAL_SYNCED_REMOTE_NOT - flight log is synced locally, but not in cloud
 * @property NOT_SYNCED - flight log is not synced with cloud
 * @property PENDING - flight log in initial stage
 */
enum class FlightLogSyncStatus {
    SYNCED,
    /**
     * Stored locally but not yet in the cloud, unlike SYNCED or NOT_SYNCED.
     */
    LOCAL_SYNCED_REMOTE_NOT,
    NOT_SYNCED,
    PENDING
}
