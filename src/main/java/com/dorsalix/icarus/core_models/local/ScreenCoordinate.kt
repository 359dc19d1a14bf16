/*
 * Holds an x and y screen position as doubles, each null by default.
 */
package com.dorsalix.icarus.core_models.local

data class ScreenCoordinate(
    val x: Double? = null,
    val y: Double? = null
)
