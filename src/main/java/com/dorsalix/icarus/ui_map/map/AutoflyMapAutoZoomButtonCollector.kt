package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.core_common.ui.isVisible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_sdk_architecture.UIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

class AutoflyMapAutoZoomButtonCollector(
    private val flow: Flow<Boolean>,
    private val map: AutoflyMap,
) {
    suspend fun run() {
        // An upstream error is swallowed and stops all further button updates.
        flow.catch { }.collect(object : FlowCollector<Boolean> {
            override suspend fun emit(booleanValue: Boolean) {
                // The auto-zoom button is only updated while the map itself is shown
                if (map.binding.mapView.isVisible()) {
                    // Shown only when the value is false and the UI is in MISSIONS; otherwise gone
                    // rather than invisible.
                    map.binding.enableAutoZoomButton.visibleElseGone(!booleanValue && map.uiState == UIState.MISSIONS)
                }
            }
        })
    }
}
