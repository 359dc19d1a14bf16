/*
 * Serves the Autofly map screen by putting an AutoflyMapDataManager, a CustomLayerManager and a
 * NotBoundsMarkersUseCase behind one view model. Map data flows from the data manager are
 * re-exposed with each annotation's opacity set to 1, alongside getters that read the manager's
 * current values on demand. Map clicks and marker actions go to the custom layer manager, which
 * holds the layer state and add mode that those methods share. init starts the data manager
 * listening, and onDestroy stops it and shuts the layer manager down, so the two bracket the
 * screen's lifetime.
 */
package com.dorsalix.icarus.ui_map.map

import android.app.Application
import android.graphics.Bitmap
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.mapbox.geojson.Point
import com.mapbox.maps.CoordinateBounds
import com.dorsalix.icarus.core_common.AutoflyMapHelper
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.ui_map.customLayer.AddMode
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerManager
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerState
import com.dorsalix.icarus.ui_map.map.use_cases.not_bounds_markers.NotBoundsMarkersUseCase
import com.dorsalix.icarus.ui_map.models.DistanceModel
import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import com.dorsalix.icarus.ui_map.models.MappingPathsAnnotationModel
import com.dorsalix.icarus.ui_map.models.MappingPolygonAnnotationModel
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import kotlinx.coroutines.flow.map

class AutoflyMapViewModel(
    private val context: Application,
    private val customLayerManager: CustomLayerManager,
    val mapDataManager: AutoflyMapDataManager,
    val laserManager: LaserManager?,
    private val notBoundsMarkersUseCase: NotBoundsMarkersUseCase,
) : BaseManager() {

    /**
     * Each upstream emission is mapped to copies with opacity 1, so whatever opacity the data
     * manager set is dropped here; a null list or model passes through as null.
     */
    val waypointsFlow = mapDataManager.waypointsFlow.map { list ->
        list?.map { it.copy(opacity = 1f) }
    }

    val flightPathFlow = mapDataManager.flightPathFlow.map { model ->
        model?.copy(opacity = 1f)
    }

    val mappingPolygonFlow = mapDataManager.mappingPolygonFlow.map { model ->
        model?.copy(opacity = 1f)
    }

    val mappingPathsFlow = mapDataManager.mappingPathsFlow.map { model ->
        model?.copy(opacity = 1f)
    }

    val distancesBetweenPointsFlow = mapDataManager.distanceBetweenPointsFlow.map { list ->
        list?.map { it.copy(opacity = 1f) }
    }

    val flightPathHistoryRoutesFlow = mapDataManager.flightPathHistoryRoutesFlow.map { model ->
        model?.copy(opacity = 1f)
    }

    /**
     * Unlike the other flows, this one is mapped without a null check, so every emission of
     * pathPointsFlow is treated as non-null.
     */
    val dronePathPointsFlow = mapDataManager.pathPointsFlow.map { model ->
        model.copy(opacity = 1f)
    }

    val aircraftLimitDataFlow = mapDataManager.aircraftLimitDataFlow.map { model ->
        model?.copy(opacity = 1f)
    }
    val customLayerMarkers = customLayerManager.customLayerMarkers
    /**
     * Read through a getter, so each click sees the manager's current mode rather than the mode at
     * construction time.
     */
    private val customLayerAddMode
        get() = customLayerManager.mode

    val notBoundsMarkers = notBoundsMarkersUseCase.notBoundsMarkersFlow

    /**
     * These getters take a fresh snapshot with opacity 1 on each access, and they do not
     * subscribe; callers that need updates use the flows above.
     */
    val waypointPoints: List<WaypointAnnotationModel>?
        get() = mapDataManager.waypointPoints?.map { it.copy(opacity = 1f) }

    val flightPathPoints: FlightPathAnnotationModel?
        get() = mapDataManager.flightPathFlow.value?.copy(opacity = 1f)

    val distancesBetweenPoints: List<DistanceModel>?
        get() = mapDataManager.distanceBetweenPoints?.map { it.copy(opacity = 1f) }

    val mappingPolygonAnnotations: MappingPolygonAnnotationModel?
        get() = mapDataManager.mappingPolygonFlow.value?.copy(opacity = 1f)

    val mappingPathsAnnotations: MappingPathsAnnotationModel?
        get() = mapDataManager.mappingPathsFlow.value?.copy(opacity = 1f)

    val aircraftLocation get() = mapDataManager.currentLocation

    val onMapPointClick = SingleLiveEvent<Point>()

    val homePointLiveData get() = mapDataManager.homePointFlow

    val gimbalHeading get() = mapDataManager.gimbalHeading

    val windTurbineData get() = mapDataManager.windTurbinePointFlow

    val userLocationFlow get() = mapDataManager.autoflyMapDataProvider.gcsLocationFlow

    val laserPointFlow get() = mapDataManager.laserPointFlow

    fun init() {
        mapDataManager.startListening()
    }

    fun onCreate() {
    }

    /**
     * Stops the listening that init started and then shuts the layer manager down, so init must be
     * called again before data flows resume.
     */
    fun onDestroy() {
        mapDataManager.stopListening()
        customLayerManager.shutdown()
    }

    fun clearCustomLayer() {
        customLayerManager.updateState(CustomLayerState.NotInitialized)
    }

    /**
     * Manual mode in MAP_FULLSCREEN adds the tapped point as a marker. In any other non-NORMAL
     * case the point is posted as an event instead; for example, LRF mode in MAP_FULLSCREEN posts
     * it. In NORMAL the tap is ignored.
     */
    fun onMapClick(point: Point) {
        if ((customLayerAddMode == AddMode.Manual) &&
            mapDataManager.uiState == UIState.MAP_FULLSCREEN) {
            startCreatingLayer()
            customLayerManager.updateMode(AddMode.Manual)
            customLayerManager.addMarker(point)
        } else if (mapDataManager.uiState != UIState.NORMAL) {
            onMapPointClick.postValue(point)
        }
    }

    val mapStyle get() = mapDataManager.mapStyle

    val updateStyle get() = mapDataManager.mapStyleFlow

    /**
     * The mode switches to LRF even when there is no current laser point, but a marker is added
     * only when one exists.
     */
    fun addLRFMarker() {
        startCreatingLayer()
        customLayerManager.updateMode(AddMode.LRF)
        mapDataManager.currentLaserPoint?.let {
            customLayerManager.addMarker(it)
        }
    }

    //save current drone position
    fun addDroneMarker() {
        startCreatingLayer()
        customLayerManager.updateMode(AddMode.DronePosition)
        mapDataManager.currentLocation?.let {
            customLayerManager.addMarker(it)
        }
    }

    fun removeLastMarker() {
        customLayerManager.removeLastMarker()
    }

    fun enableManualAdd() {
        customLayerManager.updateMode(AddMode.Manual)
    }

    fun saveLayer(points: List<Point>) {
        customLayerManager.saveLayer(points)
    }

    fun showDeleteConfirm() {
        customLayerManager.startDeleteLayer()
    }

    fun onCancelDelete() {
        customLayerManager.switchToEditMode()
    }

    fun visibleNumberForWaypoint(currentNumber: Int) =
        mapDataManager.visibleNumberForWaypoint(currentNumber)

    /**
     * Moves the layer from NotInitialized to Initialized before a marker is added; any other state
     * is left as it is, so an existing layer is kept.
     */
    private fun startCreatingLayer() {
        if (customLayerMarkers.value == CustomLayerState.NotInitialized) {
            customLayerManager.updateState(CustomLayerState.Initialized)
        }
    }

    fun onMapBoundsChanged(mapBounds: CoordinateBounds, screenWidth: Int, screenHeight: Int) {
        notBoundsMarkersUseCase.onMapBoundsChanged(mapBounds, screenWidth, screenHeight)
    }

    /**
     * Any exception while building the bitmap is caught, and null is returned instead.
     */
    fun bitmapByRes(@DrawableRes resId: Int, @ColorInt tintColor: Int? = null): Bitmap? = runCatching {
        AutoflyMapHelper.bitmapFromDrawableRes(resourceId = resId, tintColor = tintColor, context)
    }.getOrNull()

    companion object {
        const val CENTER_CAMERA_EVENT_TIME_INTERVAL = 500L
    }
}
