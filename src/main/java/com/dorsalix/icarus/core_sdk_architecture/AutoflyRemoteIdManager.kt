package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdState
import kotlinx.coroutines.flow.MutableStateFlow

/** Atomically applies [reduce], resolving the region to the override or else the detected region. */
private fun MutableStateFlow<AutoflyRemoteIdState>.updateResolved(
    reduce: (AutoflyRemoteIdState) -> AutoflyRemoteIdState,
) {
    // If another writer changes the value between the read and compareAndSet, reduce runs again on
    // the fresh state, so it must be side-effect free.
    while (true) {
        val current = value
        val next = reduce(current)
        // A null override falls back to the detected region, so after an update regionOverride is
        // null only when detectedRegion is.
        val resolved = next.copy(regionOverride = next.regionOverride ?: next.detectedRegion)
        if (compareAndSet(current, resolved)) return
    }
}
