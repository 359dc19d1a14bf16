package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the secondary text flow within [repeatOnLifecycle].
 */
internal class SecondaryTextCollector(
    private val scope: CoroutineScope,
    private val fragment: ScreenShareComposeFragment
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null becomes an empty string, so secondaryText never holds null and null displays like
        // "".
        val displayedText = value ?: ""
        // Update the fragment's UI with the collected value
        fragment.uiState = fragment.uiState.copy(secondaryText = displayedText)
    }
}
