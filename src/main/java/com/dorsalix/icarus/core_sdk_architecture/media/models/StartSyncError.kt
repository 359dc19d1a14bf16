/*
 * Reasons a sync cannot start: four fixed singleton cases, plus ErrorHappened carrying free text.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

sealed class StartSyncError {
    object DroneDisconnected : StartSyncError()
    object AlreadySyncing : StartSyncError()
    object MetadataNotMapped : StartSyncError()
    object EverythingSynced : StartSyncError()
    data class ErrorHappened(val message: String) : StartSyncError()
}
