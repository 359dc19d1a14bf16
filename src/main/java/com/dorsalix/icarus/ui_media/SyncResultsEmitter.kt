/*
 * A FlowCollector that calls update on the fragment's directoryPickerViewModel for each
 * SyncResult; the result's contents do not affect the call.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class SyncResultsEmitter(
    private val scope: CoroutineScope,
    private val fragment: MediaFragment
) : FlowCollector<SyncResult> {

    override suspend fun emit(value: SyncResult) {
        val result = value
        fragment.directoryPickerViewModel.update()
    }
}
