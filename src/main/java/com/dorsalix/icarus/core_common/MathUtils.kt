/*
 * Maps a value linearly from one range onto another. If either range has zero width, it returns
 * the midpoint of the new range instead.
 */
package com.dorsalix.icarus.core_common

fun Int.linearConversion(oldMin: Int, oldMax: Int, newMin: Int, newMax: Int): Int {
    if (oldMin == oldMax || newMin == newMax) return (newMax + newMin) / 2

    // Multiplies before dividing. For example, 5 in 0..10 mapped to 0..100 gives 5 × 100 / 10 + 0
    // = 50. The Int version truncates the division.
    return ((this - oldMin) * (newMax - newMin)) / (oldMax - oldMin) + newMin
}

fun Float.linearConversion(oldMin: Float, oldMax: Float, newMin: Float, newMax: Float): Float {
    if (oldMin == oldMax || newMin == newMax) return (newMax + newMin) / 2

    return ((this - oldMin) * (newMax - newMin)) / (oldMax - oldMin) + newMin
}
