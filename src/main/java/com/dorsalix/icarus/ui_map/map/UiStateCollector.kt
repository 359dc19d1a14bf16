/*
 * Passes the state from each emitted UI state wrapper on to the map's updateUIState.
 */
package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(
    private val scope: CoroutineScope,
    private val map: AutoflyMap
) : FlowCollector<AutoflyUIState> {

    override suspend fun emit(value: AutoflyUIState) {
        // Only value.state is read here; the rest of the wrapper is ignored.
        map.updateUIState(value.state)
    }
}
