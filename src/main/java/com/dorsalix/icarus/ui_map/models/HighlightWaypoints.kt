/*
 * Holds two optional waypoint indices, current and previous, both null by default.
 */
package com.dorsalix.icarus.ui_map.models

data class HighlightWaypoints(
    val current: Int? = null,
    val previous: Int? = null
)
