package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the status text flow within [repeatOnLifecycle].
 */
internal class StatusTextCollector(
    private val scope: CoroutineScope,
    private val fragment: ScreenShareComposeFragment
) : FlowCollector<String?> {
    /**
     * Any non-null value, even an empty string, shows the status; the text itself is not stored.
     */
    override suspend fun emit(value: String?) {
        // Update the fragment's UI with the collected value
        fragment.uiState = fragment.uiState.copy(showStatus = value != null)
    }
}
