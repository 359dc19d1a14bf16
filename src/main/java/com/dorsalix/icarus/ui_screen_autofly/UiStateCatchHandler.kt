package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits no fallback state, so visibility stays as it was last applied.
 */
internal class UiStateCatchHandler {
    // Upstream errors are swallowed so collection just ends.
    suspend operator fun invoke(
        collector: FlowCollector<AutoflyUIState>,
        e: Throwable
    ) {
    }
}
