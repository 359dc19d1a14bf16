/*
 * Zoom control UI state: visibility, enablement, current zoom with defaults 1 to 10, preset gears,
 * and picture-in-picture link flags.
 */
package com.dorsalix.icarus.core_models.local

data class FocalZoomState(
    val visible: Boolean = false,
    val enabled: Boolean = true,
    val currentZoom: Float = 1f,
    val minZoom: Float = 1f,
    val maxZoom: Float = 10f,
    val gears: List<Float> = listOf(1f, 2f, 5f, 10f),
    val pipLinkVisible: Boolean = false,
    val pipLinkEnabled: Boolean = false
)
