package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.SyncStatus
import com.dorsalix.icarus.core_models.local.SyncStatusPhase
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession

import kotlin.jvm.internal.Ref

/**
 * Processes a SyncStatus emission.
 *
 * - When transitioning from syncing to not syncing and media screen is closed, resets the mode.
 * - Updates the current session (isSyncing and progress) and emits the updated session to [AutoflyMediaManager._updateSingleSession].
 */
internal fun handleSyncStatus(
    manager: AutoflyMediaManager<*>,
    wasSyncing: Ref.BooleanRef,
    status: SyncStatus
) {
    // Reset happens only on a syncing-to-idle change, and only while the media screen is closed.
    if (wasSyncing.element && !status.isSyncing && !manager.isMediaScreenOpen) {
        manager.resetMode()
    }
    // Stored after the check above so the next emission is compared with this one.
    wasSyncing.element = status.isSyncing

    val updatedSession = manager.updateSession(
        id = manager.currentSessionSync,
        transform = { session ->
            when {
                // Once syncing stops, both progress values are cleared.
                !status.isSyncing -> {
                    session.copy(
                        downloadProgress = null,
                        uploadProgress = null,
                        isSyncing = false
                    )
                }

                // In the upload phase, download progress is dropped but upload progress is kept.
                status.syncStatusPhase == SyncStatusPhase.UPLOAD -> {
                    session.copy(
                        downloadProgress = null,
                        isSyncing = true,
                    )
                }

                else -> session.copy(
                    isSyncing = true,
                )
            }
        }
    )

    // Nothing is emitted when updateSession returns null.
    updatedSession?.let { manager._updateSingleSession.tryEmit(it) }
}
