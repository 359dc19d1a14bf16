/*
 * Playback phases; there is no separate stopped or finished value.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.video

enum class VideoPlayerState {
    IDLE,
    PLAYING,
    PAUSED
}
