/*
 * Groups an integer bearing with integer x and y values, all required with no defaults.
 */
package com.dorsalix.icarus.ui_map.models

data class NotBoundsMarkerLocation(
    val bearing: Int,
    val x: Int,
    val y: Int
) {
}
