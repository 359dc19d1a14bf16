package com.dorsalix.icarus.core_models.local.screen

/**
 * What covers the video stage while the feed isn't usable.
 */
enum class VideoCover {
    /**
     * NONE leaves the stage uncovered; the other values name why it is covered.
     */
    NONE,
    DISCONNECTED,
    MEDIA_MODE
}
