/*
 * Collects the UI state flow into a UiStateCollector bound to the fragment; upstream failures go
 * to UiStateCatchHandler, while exceptions thrown by the collector itself still propagate.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class UiStateFlowCollection(
    private val flow: Flow<AutoflyUIState>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.catch { e -> UiStateCatchHandler().invoke(this, e) }
            .collect(UiStateCollector(scope, fragment))
    }
}
