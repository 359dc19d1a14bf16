package com.dorsalix.icarus.webrtc.encoding

import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.landscapeSize

/**
 * One rung of the fixed encoding ladder: a bitrate paired with a resolution.
 */
data class EncodingTier(val index: Int, val bitrateBps: Int, val resolution: Resolution) {
    /**
     * Both dimensions come from the resolution's landscape size.
     */
    val width: Int get() = resolution.landscapeSize.first
    val height: Int get() = resolution.landscapeSize.second

    /**
     * forCapacity relies on LADDER ascending by bitrate: 1_000_000 bps gives index 1 (800_000
     * bps).
     */
    companion object {
        /** 360p → 480p → 720p → 1080p. */
        val LADDER: List<EncodingTier> = listOf(
            EncodingTier(0, 400_000, Resolution.RES_360),
            EncodingTier(1, 800_000, Resolution.RES_480),
            EncodingTier(2, 1_500_000, Resolution.HD),
            EncodingTier(3, 2_500_000, Resolution.FULL_HD),
        )

        /** Ladder index of the fallback rung (HD). */
        const val DEFAULT_FALLBACK_INDEX: Int = 2

        val lowest: EncodingTier get() = LADDER.first()
        val highest: EncodingTier get() = LADDER.last()

        /**
         * Out-of-range indexes clamp to the ends: at(-1) gives the 360p rung and at(9) the 1080p
         * rung.
         */
        fun at(index: Int): EncodingTier = LADDER[index.coerceIn(0, LADDER.lastIndex)]

        /** First rung whose resolution matches [resolution], or the lowest if none. */
        fun forResolution(resolution: Resolution): EncodingTier =
            LADDER.firstOrNull { it.resolution == resolution } ?: lowest

        /** Highest rung whose bitrate fits under [availableBps], or the lowest if none fit. */
        fun forCapacity(availableBps: Long): EncodingTier =
            LADDER.lastOrNull { it.bitrateBps <= availableBps } ?: lowest
    }
}
