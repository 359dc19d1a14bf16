/*
 * Immutable lens-source state whose two flags are recomputed from the lists on every read.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource

data class StorageLensState(
    val available: List<AutoflyStorageLensSource> = emptyList(),
    val selected: List<AutoflyStorageLensSource> = emptyList(),
    val currentLens: AutoflyStorageLensSource? = null,
    val useCurrentVideoFeed: Boolean = false
) {
    val canConfigure: Boolean get() = available.size > 1
    /**
     * False for a null lens or when the current video feed is used; otherwise true only if the
     * lens is available but unselected.
     */
    val currentLensNotCaptured: Boolean
        get() = currentLens != null &&
            !useCurrentVideoFeed &&
            available.contains(currentLens) &&
            !selected.contains(currentLens)
}
