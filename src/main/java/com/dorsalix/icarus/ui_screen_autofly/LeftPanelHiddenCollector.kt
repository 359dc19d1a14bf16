/*
 * Adapts a collector of Boolean so that it can receive panel states, passing on only a boolean for
 * each value it gets; LeftPanelHiddenFlow wraps its downstream collector with this.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.screen.LeftPanelState
import kotlinx.coroutines.flow.FlowCollector

// Maps each LeftPanelState to its hidden flag
@Suppress("UNCHECKED_CAST")
internal class LeftPanelHiddenCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {

    override suspend fun emit(
        value: T
    ) {
        // Each value must be a LeftPanelState at runtime, or the cast throws ClassCastException
        // and collection fails.
        collector.emit(
            (value as LeftPanelState).isHidden
        )
    }
}
