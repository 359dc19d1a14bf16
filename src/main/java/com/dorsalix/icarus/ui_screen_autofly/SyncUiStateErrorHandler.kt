package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.ui_media.sync.SyncUiState
import kotlinx.coroutines.flow.FlowCollector

class SyncUiStateErrorHandler {

    /**
     * Returns a new no-op handler on each call.
     */
    companion object {
        // Handler for Flow.catch that ignores the error.
        operator fun invoke(): suspend FlowCollector<SyncUiState>.(Throwable) -> Unit = { }
    }
}
