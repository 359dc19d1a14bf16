/*
 * Immutable snapshot of playback, defaulting to idle at zero position, duration and video size.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.video

data class VideoPlaybackState(
    val state: VideoPlayerState = VideoPlayerState.IDLE,
    val positionSeconds: Int = 0,
    val durationSeconds: Int = 0,
    val videoWidth: Int = 0,
    val videoHeight: Int = 0,
)
