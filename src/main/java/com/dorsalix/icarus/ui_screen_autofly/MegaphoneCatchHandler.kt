package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Failures end collection silently; the megaphone view and button keep their last appearance.
 */
internal class MegaphoneCatchHandler {
    // Upstream errors are swallowed so collection just ends.
    suspend operator fun invoke(
        collector: FlowCollector<MegaphoneState?>,
        e: Throwable
    ) {
    }
}
