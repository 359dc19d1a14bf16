/*
 * Optional stream bitrates and frame rate, each null when unknown, plus an availability check.
 */
package com.dorsalix.icarus.core_models.local

data class StreamStats(
    val txVideoKBitRate: Int? = null,
    val rxVideoKBitRate: Int? = null,
    val txAudioKBitRate: Int? = null,
    val rxAudioKBitRate: Int? = null,
    val txKBitRate: Int? = null,
    val rxKBitRate: Int? = null,
    val fps: Int? = null
) {
    /**
     * True if any transmit rate or fps is set, so stats with only rxKBitRate = 500 give false.
     */
    val dataAvailable: Boolean
        get() = (this.txKBitRate != null
                || this.txVideoKBitRate != null
                || this.txAudioKBitRate != null
                || this.fps != null)
}
