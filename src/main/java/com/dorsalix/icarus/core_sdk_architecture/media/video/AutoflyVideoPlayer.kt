/*
 * Contract for playing an AutoflyMedia onto a caller's Surface, driven by control calls and
 * observed through flows.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.video

import android.view.Surface
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface AutoflyVideoPlayer {

    val playbackState: StateFlow<VideoPlaybackState>
    /**
     * A SharedFlow, so errors are events with no current value, unlike playbackState.
     */
    val errorFlow: SharedFlow<String>

    fun play(mediaFile: AutoflyMedia, surface: Surface, width: Int, height: Int)
    fun pause()
    fun resume()
    fun stop()
    fun seek(positionSeconds: Int)
    fun release()
}
