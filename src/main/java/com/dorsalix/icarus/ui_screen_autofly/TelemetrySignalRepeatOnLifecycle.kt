/*
 * Runs the signal collection each time the owner's lifecycle reaches the given state and cancels
 * it when the lifecycle drops below it.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal class TelemetrySignalRepeatOnLifecycle(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Int?>,
    private val fragment: BaseAutoflyFragment<*>
) {
    /**
     * Suspends until the lifecycle is destroyed.
     */
    suspend fun start() {
        owner.repeatOnLifecycle(state) {
            // Each restart builds a new collection and subscribes to the flow again.
            TelemetrySignalFlowCollection(flow, fragment)(this)
        }
    }
}
