/*
 * Tracks SI and waypoint mission loading separately: busy while either one loads, loaded only when
 * both are loaded.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

data class MissionsLoadingState(
    val isLoadingSI: Boolean = false,
    val isLoadingWaypoint: Boolean = false,
    val isLoadedSI: Boolean = false,
    val isLoadedWaypoint: Boolean = false,
) {
    val isLoading: Boolean
        get() = isLoadingSI || isLoadingWaypoint
    val isLoaded: Boolean
        get() = isLoadedSI && isLoadedWaypoint
}
