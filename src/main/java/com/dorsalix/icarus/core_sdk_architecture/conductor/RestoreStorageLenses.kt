package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_sdk_architecture.AutoflyShootPhotoVideoManager
import timber.log.Timber

/**
 * Restores the camera storage lenses. When a previous set is known and lenses are available,
 * [AutoflyShootPhotoVideoManager.setStorageLensSuspend] enables each available lens that was in
 * [previous] and disables the rest; otherwise it falls back to
 * [AutoflyShootPhotoVideoManager.resetStorageLensToCurrentFeedSuspend]. Failures are logged and skipped.
 */
internal suspend fun restoreStorageLenses(manager: AutoflyShootPhotoVideoManager, previous: List<AutoflyStorageLensSource>) {
    // A null lens list counts as empty and leads to the feed reset.
    val available = manager.getAvailableStorageLenses()
    if (previous.isEmpty() || available.isEmpty()) {
        // Nothing to restore lens by lens, so reset to the current feed.
        manager.resetStorageLensToCurrentFeedSuspend().onFailure {
            Timber.tag("ConductorAutopilot").w(it, "could not reset storage lenses")
        }
        return
    }
    // Only available lenses are touched, and any entry in previous that is not available is
    // ignored. For example, available [A, B, C] with previous [B] enables B and disables A and C.
    for (lens in available) {
        val active = previous.contains(lens)
        // A failed lens is logged, and the loop goes on with the rest.
        manager.setStorageLensSuspend(lens, active).onFailure {
            Timber.tag("ConductorAutopilot").w(it, "could not restore storage lens $lens")
        }
    }
}
