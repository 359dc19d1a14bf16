/*
 * Passes each AutoflyUIState emission, in order, to the fragment's updateViewsVisibility, so views
 * are refreshed once per emitted state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    private val scope: CoroutineScope,
    private val fragment: BaseAutoflyFragment<*>
) : FlowCollector<AutoflyUIState> {
    override suspend fun emit(value: AutoflyUIState) {
        fragment.updateViewsVisibility(value)
    }
}
