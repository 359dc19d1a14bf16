package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the record indicator flow within [repeatOnLifecycle].
 */
internal class BooleanCollector(
    private val scope: CoroutineScope,
    private val fragment: ScreenShareComposeFragment
) : FlowCollector<Boolean> {
    /**
     * copy replaces only showRecordIndicator, so other uiState fields keep their current values.
     */
    override suspend fun emit(value: Boolean) {
        // Update the fragment's UI with the collected value
        fragment.uiState = fragment.uiState.copy(showRecordIndicator = value)
    }
}
