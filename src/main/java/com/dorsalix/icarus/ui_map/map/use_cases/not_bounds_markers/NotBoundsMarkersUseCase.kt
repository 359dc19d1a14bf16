/*
 * Shows off-screen markers for the home point and the aircraft when either lies outside the
 * visible map bounds. Each call to onMapBoundsChanged cancels the previous calculation and starts
 * a new one in the background. That calculation reads both locations from the data provider and
 * measures the bearing from the map centre to each point outside the bounds. It then turns that
 * bearing into a screen position near the edge. Both results are published together as one
 * MapNotBoundsMarkers value on a StateFlow that the UI collects.
 */
package com.dorsalix.icarus.ui_map.map.use_cases.not_bounds_markers

import android.app.Application
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.calculateBearingFromBase
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMapDataProvider
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.ui_map.models.MapNotBoundsMarkers
import com.dorsalix.icarus.ui_map.models.NotBoundsMarkerLocation
import com.dorsalix.icarus.ui_map.utils.getScreenCoordinates
import com.dorsalix.icarus.ui_map.utils.toAutoflyLocation2D
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class NotBoundsMarkersUseCase constructor(
    private val context: Application,
    private val dataProvider: AutoflyMapDataProvider
) : BaseManager() {

    /**
     * Holds the background calculation in progress so the next bounds change can cancel it before
     * starting its own.
     */
    private var executionJob: Job? = null

    /**
     * Starts from the no-argument MapNotBoundsMarkers and is replaced as a whole on each finished
     * calculation.
     */
    private val _notBoundsMarkersFlow = MutableStateFlow(MapNotBoundsMarkers())
    val notBoundsMarkersFlow: StateFlow<MapNotBoundsMarkers> = _notBoundsMarkersFlow.asStateFlow()

    fun onMapBoundsChanged(
        mapBounds: CoordinateBounds,
        screenWidth: Int,
        screenHeight: Int
    ) {
        // Cancelling first keeps an older, slower calculation from running alongside the newer
        // one.
        executionJob.cancelCoroutine()
        executionJob = null
        // Errors during the marker calculation are ignored
        executionJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val mapCenter = mapBounds.center()

            // Either location may be missing, for example before the aircraft reports a position.
            val currentHomePointLocation = dataProvider.currentHomePointLocation?.toPoint()
            val currentAircraftLocation = dataProvider.currentAircraftLocation?.toPoint()

            // A missing location counts as in bounds, so the handler returns null and no marker is
            // shown for it.
            val isHomePointInBound = if (currentHomePointLocation != null) {
                mapBounds.contains(currentHomePointLocation, false)
            } else {
                true
            }
            val isDroneInBound = if (currentAircraftLocation != null) {
                mapBounds.contains(currentAircraftLocation, false)
            } else {
                true
            }

            val homePointMarkerLocation: NotBoundsMarkerLocation? =
                handleHomePointBounds(
                    isInBound = isHomePointInBound,
                    homePoint = currentHomePointLocation,
                    mapCenter = mapCenter,
                    screenWidth = screenWidth,
                    screenHeight = screenHeight
                )

            val droneMarkerLocation: NotBoundsMarkerLocation? =
                handleDronePointBounds(
                    isInBound = isDroneInBound,
                    dronePoint = currentAircraftLocation,
                    mapCenter = mapCenter,
                    screenWidth = screenWidth,
                    screenHeight = screenHeight
                )

            // Both markers are set in one emission, so the home point and aircraft markers always
            // come from the same bounds.
            _notBoundsMarkersFlow.update {
                MapNotBoundsMarkers(homePointMarkerLocation, droneMarkerLocation)
            }
        }
    }

    /**
     * Returns null unless the home point exists and is outside the bounds. Otherwise it returns
     * the bearing from the map centre to the home point and the matching screen coordinates from
     * getScreenCoordinates.
     */
    private fun handleHomePointBounds(
        isInBound: Boolean,
        homePoint: Point?,
        mapCenter: Point,
        screenWidth: Int,
        screenHeight: Int
    ): NotBoundsMarkerLocation? {
        return if (!isInBound && homePoint != null) {
            val bearing = mapCenter.toAutoflyLocation2D().calculateBearingFromBase(
                homePoint.toAutoflyLocation2D()
            )
            val coordinates = getScreenCoordinates(
                bearing = bearing,
                screenWidth = screenWidth,
                screenHeight = screenHeight,
                padding = context.resources.getDimensionPixelSize(
                    if (dataProvider.uiState.state == UIState.MAP_FULLSCREEN) {
                        R.dimen.padding_56
                    } else {
                        R.dimen.default_padding
                    }
                )
            )
            // Bearing and coordinates are truncated toward zero, so a bearing of 271.9 becomes
            // 271.
            NotBoundsMarkerLocation(
                bearing = bearing.toInt(),
                x = coordinates.first.toInt(),
                y = coordinates.second.toInt(),
            )
        } else {
            null
        }
    }

    /**
     * Does the same as the home point handler, but for the aircraft location.
     */
    private fun handleDronePointBounds(
        isInBound: Boolean,
        dronePoint: Point?,
        mapCenter: Point,
        screenWidth: Int,
        screenHeight: Int
    ): NotBoundsMarkerLocation? {
        return if (!isInBound && dronePoint != null) {
            val bearing = mapCenter.toAutoflyLocation2D().calculateBearingFromBase(
                dronePoint.toAutoflyLocation2D()
            )
            val coordinates = getScreenCoordinates(
                bearing = bearing,
                screenWidth = screenWidth,
                screenHeight = screenHeight,
                padding = context.resources.getDimensionPixelSize(
                    if (dataProvider.uiState.state == UIState.MAP_FULLSCREEN) {
                        R.dimen.padding_56
                    } else {
                        R.dimen.default_padding
                    }
                )
            )
            NotBoundsMarkerLocation(
                bearing = bearing.toInt(),
                x = coordinates.first.toInt(),
                y = coordinates.second.toInt()
            )
        } else {
            null
        }
    }

}
