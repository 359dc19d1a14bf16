package com.dorsalix.icarus.ui_screen_autofly.videointeractor

/** Which lens an interaction targets. */
enum class VideoRegion {
    /**
     * Returned for every position whenever the thermal lens is inactive.
     */
    RGB,
    THERMAL,
}
