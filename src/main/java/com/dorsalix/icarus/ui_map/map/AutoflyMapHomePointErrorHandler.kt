package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.HomePointModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Error handler for AutoflyMapHomePoint
 *
 */
internal class AutoflyMapHomePointErrorHandler {
    /**
     * Emits nothing, so the map keeps the last home point it drew.
     */
    suspend operator fun invoke(collector: FlowCollector<HomePointModel>, error: Throwable) {
        // Upstream errors are swallowed so collection ends quietly
    }
}
