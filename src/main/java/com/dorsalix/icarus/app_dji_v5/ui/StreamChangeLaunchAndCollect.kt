/*
 * Forwards stream-change values to the fragment's video manager while the owner is active enough.
 * The value passes through only for allowed stream setups; otherwise false is sent.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.StreamType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects [flow] whenever [owner] is at least in [minActiveState] and forwards
 * stream changes to the video manager.
 */
internal class StreamChangeLaunchAndCollect(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: AutoflyFragment
) {
    suspend fun run() {
        owner.repeatOnLifecycle(minActiveState) {
            // The empty catch swallows upstream errors, so a failing flow only ends this round of
            // collection.
            flow
                .catch { }
                .collect { booleanValue ->
                    if (fragment.streamingViewModel.currentStreamType !== StreamType.RTMP_STREAM && fragment.streamingViewModel.currentStreamType !== StreamType.DISABLED && !fragment.streamingViewModel.usingScreenShare) {
                        // Reached only for a stream type other than RTMP_STREAM or DISABLED, with
                        // no screen share; an emitted true is passed on as true.
                        fragment.videoManagerV5.handleStreamChangeEvent(booleanValue)
                    } else {
                        // For RTMP, disabled streaming or screen share, false is sent even when
                        // the flow emitted true.
                        fragment.videoManagerV5.handleStreamChangeEvent(false)
                    }
                }
        }
    }
}
