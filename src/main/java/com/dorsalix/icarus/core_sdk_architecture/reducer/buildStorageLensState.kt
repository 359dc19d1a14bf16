/*
 * Builds a StorageLensState from optional lens lists, the primary camera feed and a gimbal feed
 * flag, turning null lists into empty ones.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.screen.StorageLensState
import com.dorsalix.icarus.core_models.local.toStorageLensSource

internal suspend fun buildStorageLensState(
    gimbalSources: List<AutoflyStorageLensSource>?,
    primaryCameraSources: List<AutoflyStorageLensSource>?,
    primaryCameraFeed: AutoflyCameraVideoStreamSource?,
    gimbalFeedAvailable: Boolean,
    secondaryCameraModuleName: String?
): StorageLensState {
    // currentLens stays null when no primary camera feed is given; otherwise the feed is converted
    // together with the secondary module name, which may itself be null.
    return StorageLensState(
        available = gimbalSources.orEmpty(),
        selected = primaryCameraSources.orEmpty(),
        currentLens = primaryCameraFeed?.toStorageLensSource(secondaryCameraModuleName),
        useCurrentVideoFeed = gimbalFeedAvailable,
    )
}
