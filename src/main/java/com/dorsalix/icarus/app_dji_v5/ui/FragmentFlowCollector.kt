package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emission of a flight screen flow refreshes which views show, for the current UI state; the
 * value itself is not read.
 */
internal class FragmentFlowCollector(
    private val scope: CoroutineScope,
    private val fragment: AutoflyFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        fragment.updateViewsVisibility(fragment.uiViewModel.uiState)
    }
}
