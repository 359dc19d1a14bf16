/*
 * Defines a video setup and converts between raw numbers and Resolution or FrameRate values, plus
 * a pixel size for each resolution.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyVideoConfig(
    val resolution: Resolution = Resolution.HD,
    val frameRate: FrameRate = FrameRate.RATE_30,
    val isResolutionExplicit: Boolean = false,
    val isFrameRateExplicit: Boolean = false
)

/**
 * Maps a frame height to a Resolution; null or any other height, such as 1000, yields null.
 */
fun Int?.toResolution(): Resolution? {
    return when (this) {
        1080 -> Resolution.FULL_HD
        720  -> Resolution.HD
        480  -> Resolution.RES_480
        360  -> Resolution.RES_360
        240  -> Resolution.RES_240
        else -> null
    }
}

fun Int?.toFPS(): FrameRate? {
    return when (this) {
        30   -> FrameRate.RATE_30
        15   -> FrameRate.RATE_15
        10 -> FrameRate.RATE_10
        else -> null
    }
}

/**
 * Inverse of Int?.toFPS for the three known rates; a null input gives null.
 */
fun FrameRate?.toFPS(): Int? {
    return when (this) {
        FrameRate.RATE_30   -> 30
        FrameRate.RATE_15   -> 15
        FrameRate.RATE_10 -> 10
        else -> null
    }
}

/**
 * Width by height in landscape; for example, RES_480 gives 854 by 480.
 */
val Resolution.landscapeSize: Pair<Int, Int>
    get() = when (this) {
        Resolution.FULL_HD -> 1920 to 1080
        Resolution.HD      -> 1280 to 720
        Resolution.RES_480 -> 854 to 480
        Resolution.RES_360 -> 640 to 360
        Resolution.RES_240 -> 426 to 240
    }
