/*
 * Ties UI state collection to the owner's lifecycle: collection starts when the lifecycle reaches
 * the given state and is cancelled when it falls below.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.flow.Flow

internal class UiStateRepeatOnLifecycle(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<AutoflyUIState>,
    private val fragment: BaseAutoflyFragment<*>
) {
    /**
     * Suspends until the lifecycle is destroyed.
     */
    suspend fun start() {
        owner.repeatOnLifecycle(state) {
            // Each re-entry builds a new UiStateFlowCollection and subscribes to the flow again.
            UiStateFlowCollection(flow, fragment)(this)
        }
    }
}
