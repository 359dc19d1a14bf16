/*
 * Adds the fragment's sync view when an emitted SyncUiState is visible and removes it otherwise,
 * so the view follows each state in turn.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.ui_media.sync.SyncUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class SyncViewVisibilityCollector(
    private val scope: CoroutineScope,
    private val fragment: BaseAutoflyFragment<*>,
) : FlowCollector<SyncUiState> {
    override suspend fun emit(value: SyncUiState) {
        if (value.visible) fragment.addSyncView() else fragment.removeSyncView()
    }

}
