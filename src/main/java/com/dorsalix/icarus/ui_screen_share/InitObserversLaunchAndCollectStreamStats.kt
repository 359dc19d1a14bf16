package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_models.local.StreamStats
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Collects [StreamStats] while [owner] is at least in [minActiveState] and shows them as
 * "Video: X Mbps | Audio: Y Kbps | FPS: Z" in the fragment's UI state.
 * Missing values are shown as zero; errors from the flow are ignored.
 */
suspend fun initObserversLaunchAndCollectStreamStats(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<StreamStats?>,
    fragment: ScreenShareComposeFragment
) {
    // Example: txVideoKBitRate 2500 becomes 2.5f before formatSpeed, and txAudioKBitRate 128 shows
    // as "Audio: 128 Kbps". A null stats still replaces statsText, with audio 0 and "FPS: 0.0".
    owner.repeatOnLifecycle(minActiveState) {
        // Stats object includes video bitrate, audio bitrate and FPS
        flow.catch {
            // Errors are ignored
        }.collect { stats ->
            // Convert video bitrate from Kbps to Mbps
            val videoMbps = (stats?.txVideoKBitRate?.div(1000f) ?: 0f).formatSpeed()
            // Get audio bitrate in Kbps
            val audio = stats?.txAudioKBitRate ?: 0
            // Get current frames per second
            val fps  = stats?.fps ?: 0f

            // Format: "Video: X Mbps | Audio: Y Kbps | FPS: Z"
            val statsString = "Video: $videoMbps Mbps | Audio: $audio Kbps | FPS: $fps"

            // Update statistics display in UI
            fragment.uiState = fragment.uiState.copy(
                statsText = statsString
            )
        }
    }
}
