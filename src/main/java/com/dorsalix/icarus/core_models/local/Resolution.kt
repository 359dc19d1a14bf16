package com.dorsalix.icarus.core_models.local

/**
 * Declared from highest to lowest, so ordinal rises as resolution falls.
 */
enum class Resolution {
    FULL_HD,
    HD,
    RES_480,
    RES_360,
    RES_240
}

/**
 * Width and height in pixels of the 16:9 landscape frame at this resolution.
 */
fun Resolution.getLandscapeSize(): Pair<Int, Int> = when (this) {
    Resolution.FULL_HD -> 1920 to 1080
    Resolution.HD -> 1280 to 720
    Resolution.RES_480 -> 848 to 480
    Resolution.RES_360 -> 640 to 360
    Resolution.RES_240 -> 424 to 240
}
