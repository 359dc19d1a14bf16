/*
 * Holds street view display settings: a master on/off flag, then a show flag and an integer
 * opacity for each overlay.
 */
package com.dorsalix.icarus.core_models.local

/**
 * All properties are nullable, so an explicit null overrides the default and readers must handle
 * it.
 */
data class StreetViewUISettings(
    val isStreetViewOn: Boolean? = false,
    val streetOpacity: Int? = 50,
    val showWaypoints: Boolean? = true,
    val waypointsOpacity: Int? = 100,
    val showDronePath: Boolean? = true,
    val dronePathOpacity: Int? = 100,
    val showAtlasAssets: Boolean? = true,
    val atlasAssetsOpacity: Int? = 100,
    val showMaxDistanceLimit: Boolean? = true,
    val maxDistanceLimitOpacity: Int? = 50,
    val showSinglePoints: Boolean? = true,
    val singlePointsOpacity: Int? = 100,
)
