package com.dorsalix.icarus.ui_screen_autofly

import kotlinx.coroutines.flow.FlowCollector

// Errors from the media flow are ignored.
class MediaErrorHandler {
    /**
     * Neither emits nor rethrows, so the flow just completes after an error.
     */
    suspend operator fun invoke(collector: FlowCollector<Boolean>, throwable: Throwable) {}
}
