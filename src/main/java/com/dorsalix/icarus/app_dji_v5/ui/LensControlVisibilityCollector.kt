/*
 * Forwards only the visible flag of each emitted LensControlState to the fragment's uiViewModel
 * via isLensControlVisible, on the collecting coroutine.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.core_models.local.LensControlState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class LensControlVisibilityCollector(private val scope: CoroutineScope, private val fragment: AutoflyFragment) : FlowCollector<LensControlState> {
    override suspend fun emit(value: LensControlState) {
        fragment.uiViewModel.isLensControlVisible(value.visible)
    }
}
