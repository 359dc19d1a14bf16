/*
 * Passes every emitted AudioStatus to the fragment's remoteAccessSelector along with true; the
 * safe call drops the value whenever the selector is null.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.AudioStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class AudioStatusTrueCollector(
    private val scope: CoroutineScope,
    private val fragment: BaseAutoflyFragment<*>
) : FlowCollector<AudioStatus> {
    override suspend fun emit(value: AudioStatus) {
        fragment.remoteAccessSelector?.updateAudioStatus(true, value)
    }
}
