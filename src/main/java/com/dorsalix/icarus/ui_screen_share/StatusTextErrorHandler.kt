package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles errors that occur within the observed status text flow.
 */
internal object StatusTextErrorHandler {
    /**
     * Nothing is emitted here, so the flow completes and uiState keeps its last value.
     */
    suspend fun handle(collector: FlowCollector<String?>, e: Throwable) {
        // Errors are swallowed; the collection simply ends
    }
}
