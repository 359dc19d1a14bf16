package com.dorsalix.icarus.ui_screen_share

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles errors that occur within the observed record indicator flow.
 */
internal object BooleanErrorHandler {
    /**
     * Nothing is emitted here, so the flow completes and uiState keeps its last value.
     */
    suspend fun handle(collector: FlowCollector<Boolean>, e: Throwable) {
        // Errors are swallowed; the collection simply ends
    }
}
