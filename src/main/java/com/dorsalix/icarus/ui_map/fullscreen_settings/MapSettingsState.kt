/*
 * Immutable set of map toggles for flying and mission modes; by default flying zooms on the
 * aircraft and missions zoom on waypoints.
 */
package com.dorsalix.icarus.ui_map.fullscreen_settings

data class MapSettingsState(
    val flyingCenteringOnAircraft: Boolean = false,
    val flyingAutoZoom: Boolean = false,
    val flyingZoomOnAircraft: Boolean = true,
    val flyingZoomOnHomePoint: Boolean = false,
    val flyingZoomOnPilotLocation: Boolean = false,
    val missionZoomOnWaypoints: Boolean = true,
    val missionZoomOnAircraft: Boolean = false,
    val missionCenteringOnAircraft: Boolean = false
)
