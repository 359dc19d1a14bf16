/*
 * On each Boolean emission, recomputes the sync button's visibility on the fragment. The emitted
 * value itself is not read.
 */
package com.dorsalix.icarus.ui_media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class SyncVisibilityCollector(
    private val fragment: MediaFragment,
    private val collectorScope: CoroutineScope,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.updateSyncButtonVisibility()
    }
}
