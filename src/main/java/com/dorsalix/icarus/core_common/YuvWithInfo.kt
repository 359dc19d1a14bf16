/*
 * Pairs a YuvData frame with a Float altitude and a Long time value.
 */
package com.dorsalix.icarus.core_common

data class YuvWithInfo(
    val yuvData: YuvData,
    val altitude: Float,
    val time: Long,
)
