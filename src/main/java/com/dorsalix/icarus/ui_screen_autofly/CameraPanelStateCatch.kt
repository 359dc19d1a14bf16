package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.CameraPanelState
import kotlinx.coroutines.flow.FlowCollector

internal class CameraPanelStateCatch {

    /**
     * Emits nothing, so after an error the flow simply completes.
     */
    suspend fun invoke(collector: FlowCollector<CameraPanelState>, e: Throwable) {
        // Errors from the camera panel flow are ignored.
    }
}
