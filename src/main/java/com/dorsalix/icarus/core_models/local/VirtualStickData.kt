/*
 * Holds four integer stick positions, horizontal and vertical for each side, all defaulting to
 * zero.
 */
package com.dorsalix.icarus.core_models.local

data class VirtualStickData(
    val leftStickHorizontalPosition: Int = 0,
    val leftStickVerticalPosition: Int = 0,
    val rightStickHorizontalPosition: Int = 0,
    val rightStickVerticalPosition: Int = 0
)
