/*
 * Shows a map view that follows a camera driven from outside and draws overlays fed by an injected
 * StreetMapManager, while ignoring all touch input. The view is its own LifecycleOwner: attach
 * moves its registry to RESUMED and detach tears everything down and marks it DESTROYED.
 * initialize() builds the annotation managers, turns off gestures and plugins, subscribes to style
 * events, loads the style and starts one collector per manager flow. Each style load runs
 * initStyle(), which registers marker images and replays the manager's current flow values. Camera
 * states are eased over a short linear animation from the last drawn state.
 */
package com.dorsalix.icarus.ui_map.street_map

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import com.mapbox.maps.MapLoadingErrorCallback
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.MapboxStyleManager
import com.mapbox.maps.Style
import com.mapbox.maps.StyleLoadedCallback
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.HeatmapLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.plugin.DistanceUnits
import com.mapbox.maps.plugin.attribution.AttributionPlugin
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.logo.LogoPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.poiActiveRadius
import com.dorsalix.icarus.core_models.local.poiTargetLocation
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.databinding.ViewAutoflyStreetMapBinding
import com.dorsalix.icarus.ui_map.map.annotations.AtlasAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.DroneLinePathAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.FlightPathAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.FlightPathAnnotationManagerOrderConfig
import com.dorsalix.icarus.ui_map.map.annotations.MappingAnnotationManagerConfig
import com.dorsalix.icarus.ui_map.map.annotations.MappingAnnotationsManager
import com.dorsalix.icarus.ui_map.map.annotations.POIAnnotationsManager
import com.dorsalix.icarus.ui_map.map.annotations.SingleMarkersAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.TaskGeoJsonAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.WaypointAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.WaypointAnnotationManagerOrderConfig
import com.dorsalix.icarus.ui_map.models.AtlasLayerMapData
import com.dorsalix.icarus.ui_map.street_map.annotations.StreetAircraftLimitAnnotationManager
import com.dorsalix.icarus.ui_map.utils.lerp
import com.dorsalix.icarus.ui_map.utils.lerpAngle
import com.dorsalix.icarus.ui_map.utils.onlyStreetLayers
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import com.dorsalix.icarus.core_common.R as CoreCommonR
import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import com.dorsalix.icarus.ui_map.models.FlightPathHistoryAnnotationModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Uses its own LifecycleRegistry instead of a host's, so lifecycleScope and every
 * repeatOnLifecycle collector below follow this view's attach and detach rather than an activity
 * or fragment.
 */
class AutoflyStreetMap @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    companion object {
        private const val TAG = "AutoflyStreetMap"
        private const val AUTOFLY_STREETS_STYLE = "mapbox://styles/example-owner/cmkphial4003b01s9bl32hrkw"
        /**
         * Each new camera state is eased over this many milliseconds; a state arriving
         * mid-animation cancels the old animator and starts from the partly interpolated position.
         */
        private const val EASE_TO_DURATION_MS = 100L
    }

    /**
     * A var because a DESTROYED registry cannot be reused, so onAttachedToWindow swaps in a new
     * one.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Resolved lazily through Koin on first use and kept for the life of the view; init() runs on
     * every attach and destroy() on every detach.
     */
    internal val manager: StreetMapManager by KoinJavaComponent.inject(StreetMapManager::class.java)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Null after detach, which makes map and validStyle null and turns every map call below into a
     * no-op until the next attach.
     */
    private var _binding: ViewAutoflyStreetMapBinding? = null
    // The inflated views stay children after detach, so their binding is restored on attach
    private var inflatedBinding: ViewAutoflyStreetMapBinding? = null
    /**
     * Null when the view is unbound or the MapboxMap has become invalid.
     */
    private val map: MapboxMap?
        get() = _binding?.mapView?.mapboxMap?.takeIf(MapboxMap::isValid)
    /**
     * Null until a style is loaded and valid; annotation managers get a lambda reading this, so
     * they see the current style rather than one captured at construction.
     */
    private val validStyle: Style?
        get() = map?.getStyle()?.takeIf(Style::isValid)

    internal var atlasAnnotationManager: AtlasAnnotationManager? = null
    /**
     * Delayed replay of atlas layers after a style load; kept so a newer style load or onDestroy
     * can cancel it.
     */
    private var reInitAtlasJob: Job? = null
    /**
     * Atlas data keyed by id, filled by atlasDataReadyFlow and trimmed by atlasRemoveFlow, so
     * initStyle can re-add every list still shown after the style reloads.
     */
    internal val displayedAtlasData = mutableMapOf<String, List<AtlasLayerMapData>>()

    internal var waypointAnnotationManager: WaypointAnnotationManager? = null
    internal var singleMarkersAnnotationManager: SingleMarkersAnnotationManager? = null
    internal var flightPathAnnotationManager: FlightPathAnnotationManager? = null
    private var taskGeoJsonAnnotationManager: TaskGeoJsonAnnotationManager? = null
    internal var mappingAnnotationsManager: MappingAnnotationsManager? = null
    internal var dronePathAnnotationManager: DroneLinePathAnnotationManager? = null
    internal var aircraftLimitAnnotationManager: StreetAircraftLimitAnnotationManager? = null
    internal var poiAnnotationsManager: POIAnnotationsManager? = null

    private var onStyleLoadingErrorListener: MapLoadingErrorCallback? = null
    private var onStyleLoadedListener: StyleLoadedCallback? = null
    /**
     * Handles returned by the map's subscribe calls; cancelled and cleared in onDestroy.
     */
    private val mapSubscribers: MutableList<Cancelable> = mutableListOf()

    private var cameraAnimator: ValueAnimator? = null
    /**
     * Last interpolated camera state, the starting point of the next animation; null makes the
     * next state start from itself.
     */
    private var currentCameraState: StreetMapState? = null

    /**
     * In the layout editor only the plain layout is inflated, with no binding, map setup or
     * collectors.
     */
    init {
        if(!isInEditMode) {
            _binding = ViewAutoflyStreetMapBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            )
            // Kept so a re-attach after detach can rebind the same child views instead of
            // inflating again.
            inflatedBinding = _binding
            // Runs while the registry is still INITIALIZED, so the collectors launched here wait
            // until attach moves the lifecycle to RESUMED.
            initialize()
        } else {
            LayoutInflater.from(context)
                .inflate(R.layout.view_autofly_street_map, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(isInEditMode) return
        // A destroyed lifecycle cannot move again, so a re-attach gets a fresh one, and the
        // binding, map setup, managers and collectors torn down at detach are set up again on it.
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
            _binding = inflatedBinding
            initialize()
        }
        // Reaching RESUMED starts every repeatOnLifecycle(RESUMED) block launched in
        // initObservers.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        manager.init()
    }

    override fun onDetachedFromWindow() {
        if(isInEditMode) return
        super.onDetachedFromWindow()

        // Runs before _binding is cleared, because removing style images goes through validStyle,
        // which needs the binding.
        onDestroy()

        manager.destroy()

        // LifecycleRegistry rejects a move from INITIALIZED straight to DESTROYED; reaching
        // DESTROYED cancels lifecycleScope, stopping every collector and the atlas replay job.
        if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }

        _binding = null
    }

    /**
     * Annotation managers are created before the style subscriptions and loadStyle, so the
     * style-loaded callback finds them in place.
     */
    private fun initialize() {
        initAnnotationManagers()

        // With every gesture off and dispatchTouchEvent returning false, the camera moves only
        // through setMapStateWithFreeCamera.
        _binding?.mapView?.gestures?.apply {
            rotateEnabled = false
            pinchToZoomEnabled = false
            scrollEnabled = false
            simultaneousRotateAndPinchToZoomEnabled = false
            pitchEnabled = false
            doubleTapToZoomInEnabled = false
            quickZoomEnabled = false
            pinchToZoomDecelerationEnabled = false
            rotateDecelerationEnabled = false
            increasePinchToZoomThresholdWhenRotating = false
            pinchScrollEnabled = false
        }

        _binding?.mapView?.compass?.apply { enabled = false }
        // The scale bar is hidden, but its units are still set to metric.
        _binding?.mapView?.getPlugin<ScaleBarPlugin>("MAPBOX_SCALEBAR_PLUGIN_ID")?.apply {
            enabled = false
            distanceUnits = DistanceUnits.METRIC
        }
        _binding?.mapView?.getPlugin<LogoPlugin>("MAPBOX_LOGO_PLUGIN_ID")?.apply { enabled = false }
        _binding?.mapView?.getPlugin<AttributionPlugin>("MAPBOX_ATTRIBUTION_PLUGIN_ID")?.apply { enabled = false }

        onStyleLoadingErrorListener = MapLoadingErrorCallback { mapLoadingError ->
            Timber.Forest.tag(TAG).w("Map style loading error: $mapLoadingError")
        }.also { errorListener ->
            map?.subscribeMapLoadingError(errorListener)?.let { mapSubscribers.add(it) }
        }

        // Fires for every completed style load, including the one started just below, and each
        // time re-registers images and replays data through initStyle.
        onStyleLoadedListener = StyleLoadedCallback {
            Timber.Forest.tag(TAG).d("Style loaded successfully 1")
            initStyle()
        }.also { listener ->
            map?.subscribeStyleLoaded(listener)?.let { mapSubscribers.add(it) }
        }

        // Load the style
        map?.loadStyle(AUTOFLY_STREETS_STYLE) { style ->
            Timber.Forest.tag(TAG).d("Style loaded successfully")
        } ?: Timber.Forest.tag(TAG).e("Failed to load style: Map is null")

        // Collectors are launched here but stay idle until the lifecycle reaches RESUMED.
        initObservers()
    }

    /**
     * Removes the images initStyle registered, so the id list must match the ids used there; each
     * removal is wrapped in runCatching so one failure does not stop the rest, and nothing is
     * removed when no valid style exists.
     */
    private fun onDestroy() {
        listOf(
            "LIGHT_MARKER_IMAGE_ID",
            "DARK_MARKER_IMAGE_ID",
            "TASKS_MARKER_IMAGE_ID",
            "WAYPOINT_MARKER_IMAGE_NORMAL_ID",
            "WAYPOINT_MARKER_IMAGE_PASSED_ID",
            "WAYPOINT_MARKER_IMAGE_TARGET_ID",
            "WAYPOINT_MARKER_IMAGE_SUGGESTED_START_ID",
            "WAYPOINT_MARKER_IMAGE_START_COORDINATE_ID",
            "IMAGE_DISTANCE_BETWEEN_POINTS_ID",
        ).forEach { imageId ->
            runCatching { validStyle?.removeStyleImage(imageId) }
        }
        atlasAnnotationManager = null
        // Cleared so a later attach starts with no atlas layers to replay.
        displayedAtlasData.clear()
        reInitAtlasJob?.cancel()
        reInitAtlasJob = null
        waypointAnnotationManager?.cleanup()
        waypointAnnotationManager = null
        singleMarkersAnnotationManager?.cleanup()
        singleMarkersAnnotationManager = null
        flightPathAnnotationManager?.cleanup()
        flightPathAnnotationManager = null
        taskGeoJsonAnnotationManager?.cleanup()
        taskGeoJsonAnnotationManager = null
        mappingAnnotationsManager?.cleanup()
        mappingAnnotationsManager = null
        dronePathAnnotationManager?.cleanup()
        dronePathAnnotationManager = null
        aircraftLimitAnnotationManager?.cleanup()
        aircraftLimitAnnotationManager = null
        poiAnnotationsManager?.cleanup()
        poiAnnotationsManager = null

        cameraAnimator?.cancel()
        cameraAnimator = null
        // With no previous state kept, the first state after a re-attach is applied without easing
        // from the old position.
        currentCameraState = null

        // Cancels the error and style-loaded subscriptions before the list is cleared, so a later
        // initialize() registers fresh ones.
        mapSubscribers.forEach(Cancelable::cancel)
        onStyleLoadingErrorListener = null
        onStyleLoadedListener = null
        mapSubscribers.clear()
    }

    /**
     * Registers marker images under the ids onDestroy removes; an image is skipped when
     * bitmapByRes returns null, and nothing is added without a valid style.
     */
    private fun initStyle() {
        validStyle?.also { style ->
            manager.bitmapByRes(CoreCommonR.drawable.ic_custom_layer_light_marker)?.let {
                style.addImage("LIGHT_MARKER_IMAGE_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_custom_layer_marker)?.let {
                style.addImage("DARK_MARKER_IMAGE_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_location_marker)?.let {
                style.addImage("TASKS_MARKER_IMAGE_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_waypoint_normal_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_NORMAL_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_waypoint_passed_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_PASSED_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_waypoint_target_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_TARGET_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_waypoint_suggested_start_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_SUGGESTED_START_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_waypoint_start_coordinate_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_START_COORDINATE_ID", it)
            }

            manager.bitmapByRes(CoreCommonR.drawable.ic_distance_between_points)?.let {
                style.addImage("IMAGE_DISTANCE_BETWEEN_POINTS_ID", it)
            }
        }

        // initAnnotationManagers sets every manager together, so this one field stands for whether
        // the whole set exists.
        if (aircraftLimitAnnotationManager == null) {
            initAnnotationManagers()
        }

        // Replays the current value of each manager flow, so the new style shows present data
        // without waiting for the next emission.
        updateOpacity(manager.opacityFlow.value.toDouble())
        singleMarkersAnnotationManager?.initialize()
        singleMarkersAnnotationManager?.updateHomePoint(
            pointModel = manager.homeLocationFlow.value,
        )
        singleMarkersAnnotationManager?.updateUserPoint(
            point = manager.gcsLocationFlow.value?.toPoint(),
        )
        singleMarkersAnnotationManager?.updateWindTurbinePoint(
            point = manager.windTurbineLocationFlow.value,
        )
        singleMarkersAnnotationManager?.updateSuggestedMissionStartCoordinate(
            pointModel = manager.suggestedStartMissionCoordinateFlow.value,
        )

        waypointAnnotationManager?.updateWaypoints(manager.waypointsFlow.value)
        dronePathAnnotationManager?.updatePath(manager.dronePathPointsFlow.value)
        flightPathAnnotationManager?.updateFlightPathMarkers(manager.flightPathPointsFlow.value)
        flightPathAnnotationManager?.updateHistory(manager.flightPathHistoryRoutesFlow.value)
        taskGeoJsonAnnotationManager?.updateTaskGeoJson(manager.taskGeoJsonFlow.value)
        mappingAnnotationsManager?.updatePolygon(manager.mappingPolygonFlow.value)
        mappingAnnotationsManager?.updatePaths(manager.mappingPathsFlow.value)
        // A missing limit value passes a null home point with a radius of 0.0.
        aircraftLimitAnnotationManager?.updateLimitForHomePoint(
            homePoint = manager.aircraftLimitDataFlow.value?.homePoint,
            radiusInMeters = manager.aircraftLimitDataFlow.value?.radiusInMeters ?: 0.0,
        )

        val state = manager.intelligentFlightState
        val poiPoint = state.poiTargetLocation?.toPoint()
        val poiRadius = state.poiActiveRadius
        // The POI target becomes a one-item list, or null when there is no target location.
        poiAnnotationsManager?.updatePoints(poiPoint?.let { listOf(it) })
        poiAnnotationsManager?.updateCircle(point = poiPoint, radiusInMeters = poiRadius)

        // Re-adds the atlas layers that were shown before the style was (re)loaded
        reInitAtlasJob?.cancel()
        // Waits 1000 ms, then re-adds each non-empty atlas list; cancelling the previous job keeps
        // repeated style loads from stacking replays, and the empty handler consumes any exception
        // thrown inside the job.
        reInitAtlasJob = lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(1000)
            displayedAtlasData.values.forEach { data ->
                if(data.isNotEmpty()) { atlasAnnotationManager?.addAtlasData(data) }
            }
        }
    }

    /**
     * Each manager receives a lambda returning validStyle so it always reads the live style; three
     * of them get order configs naming shared layer ids such as WAYPOINT_MARKERS_LAYER_ID.
     */
    private fun initAnnotationManagers() {
        atlasAnnotationManager = AtlasAnnotationManager(
            context = context,
            { validStyle },
        )

        aircraftLimitAnnotationManager = StreetAircraftLimitAnnotationManager(
            lifecycleScope,
            { validStyle },
        ).apply {
            initialize()
        }

        singleMarkersAnnotationManager = SingleMarkersAnnotationManager(
            context = context,
            { validStyle },
        ).apply {
            initialize()
        }

        waypointAnnotationManager = WaypointAnnotationManager(
            context = context,
            lifecycleScope,
            { validStyle },
        ).apply {
            initialize(
                orderConfig = WaypointAnnotationManagerOrderConfig(
                    pointsLayerBelow = "MARKERS_LAYER_ID",
                    routeLayerBelow = "WAYPOINT_MARKERS_LAYER_ID",
                )
            )
        }

        dronePathAnnotationManager = DroneLinePathAnnotationManager(
            context = context,
            lifecycleScope,
            { validStyle },
        ).apply {
            initialize()
        }

        taskGeoJsonAnnotationManager = TaskGeoJsonAnnotationManager(
            lifecycleScope,
            { validStyle },
        ).apply {
            initialize()
        }

        flightPathAnnotationManager = FlightPathAnnotationManager(
            context = context,
            lifecycleScope,
            { validStyle },
        ).apply {
            initialize(
                orderConfig = FlightPathAnnotationManagerOrderConfig(
                    historyLayerBelow = "WAYPOINT_MARKERS_LAYER_ID",
                )
            )
        }

        mappingAnnotationsManager = MappingAnnotationsManager(
            context = context,
            lifecycleScope,
            { validStyle },
        ).apply {
            initialize(
                orderConfig = MappingAnnotationManagerConfig(
                    pathsLayerBelow = "WAYPOINT_MARKERS_LAYER_ID",
                )
            )
        }

        poiAnnotationsManager = POIAnnotationsManager(
            context = context,
            lifecycleScope,
            { validStyle },
        ).apply {
            initialize()
        }
    }

    /**
     * One coroutine per flow, each collecting only while the lifecycle is RESUMED; calls go
     * through nullable managers, so emissions arriving while a manager is absent are dropped.
     */
    private fun initObservers() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The manager's camera states feed the same eased camera path the public method
                // uses.
                manager.stateFlow.collect { state ->
                    setMapStateWithFreeCamera(state)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.waypointsFlow.collect { waypoints ->
                    waypointAnnotationManager?.updateWaypoints(waypoints)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.suggestedStartMissionPointIndexFlow.collect { index ->
                    waypointAnnotationManager?.updateSuggestedStartMissionPointIndex(index)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.dronePathPointsFlow.collect { path ->
                    dronePathAnnotationManager?.updatePath(path)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.opacityFlow.collect { opacity ->
                    updateOpacity(opacity.toDouble())
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.gcsLocationFlow.collect { location ->
                    singleMarkersAnnotationManager?.updateUserPoint(point = location?.toPoint())
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.windTurbineLocationFlow.collect { point ->
                    singleMarkersAnnotationManager?.updateWindTurbinePoint(point = point)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.homeLocationFlow.collect { model ->
                    singleMarkersAnnotationManager?.updateHomePoint(pointModel = model)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.suggestedStartMissionCoordinateFlow.collect { model ->
                    singleMarkersAnnotationManager?.updateSuggestedMissionStartCoordinate(pointModel = model)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.flightPathPointsFlow.collect { model ->
                    flightPathAnnotationManager?.updateFlightPathMarkers(model)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.flightPathHistoryRoutesFlow.collect { model ->
                    flightPathAnnotationManager?.updateHistory(model)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.taskGeoJsonFlow.collect { taskGeoJson ->
                    taskGeoJsonAnnotationManager?.updateTaskGeoJson(taskGeoJson)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.taskMaxDistanceFlow.collect { maxDistance ->
                    taskGeoJsonAnnotationManager?.updateTaskMaxDistance(maxDistance)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.mappingPolygonFlow.collect { polygon ->
                    mappingAnnotationsManager?.updatePolygon(polygon)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.mappingPathsFlow.collect { paths ->
                    mappingAnnotationsManager?.updatePaths(paths)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // A null limit value clears the home point and passes a radius of 0.0, matching
                // initStyle.
                manager.aircraftLimitDataFlow.collect { limitData ->
                    aircraftLimitAnnotationManager?.updateLimitForHomePoint(
                        homePoint = limitData?.homePoint,
                        radiusInMeters = limitData?.radiusInMeters ?: 0.0,
                    )
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.atlasOpacityFlow.collect { opacity ->
                    atlasAnnotationManager?.updateOpacity(opacity)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.singleMarkersOpacityFlow.collect { opacity ->
                    singleMarkersAnnotationManager?.updateOpacity(opacity)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.atlasDataReadyFlow.collect { (id, data) ->
                    displayedAtlasData[id] = data
                    atlasAnnotationManager?.addAtlasData(data)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                manager.atlasRemoveFlow.collect { ids ->
                    ids.forEach { displayedAtlasData.remove(it) }
                    atlasAnnotationManager?.removeAtlasLayers(ids)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Keeps the POI point and circle in step with the flight state, using the same
                // mapping as initStyle.
                manager.intelligentFlightStateFlow.collect { flightState ->
                    val poiPoint = flightState.poiTargetLocation?.toPoint()
                    poiAnnotationsManager?.updatePoints(poiPoint?.let { listOf(it) })
                    poiAnnotationsManager?.updateCircle(point = poiPoint, radiusInMeters = flightState.poiActiveRadius)
                }
            }
        }
    }

    /**
     * A null state sets street-layer opacity to 0.0 and leaves the camera where it is. Otherwise
     * it animates from currentCameraState, or from the new state itself on the first call. Because
     * the interpolator is linear over 100 ms, the animated value is about 0.5 at 50 ms, so t is
     * 0.5 and the camera sits halfway between the two states.
     */
    fun setMapStateWithFreeCamera(state: StreetMapState?) {
        if (state == null) {
            updateOpacity(opacity = 0.0)
            Timber.tag(TAG).w("Received null state, skipping map update")
            return
        }

        val fromState = currentCameraState ?: state
        cameraAnimator?.cancel()
        cameraAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = EASE_TO_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                val t = (animator.animatedValue as Float).toDouble()
                // Stored on every frame so a cancelled animation leaves the point it reached as
                // the start of the next one.
                currentCameraState = interpolateState(fromState, state, t)
                applyInterpolatedCamera(fromState, state, t)
            }
            start()
        }
    }

    /**
     * Builds the in-between state field by field, with bearing going through lerpAngle while
     * position, pitch and altitude use lerp.
     */
    private fun interpolateState(from: StreetMapState, to: StreetMapState, t: Double): StreetMapState {
        return StreetMapState(
            location = AutoflyLocationCoordinate2D(
                latitude = lerp(from.location.latitude, to.location.latitude, t),
                longitude = lerp(from.location.longitude, to.location.longitude, t),
            ),
            bearing = lerpAngle(from.bearing, to.bearing, t),
            pitch = lerp(from.pitch, to.pitch, t),
            altitude = lerp(from.altitude, to.altitude, t),
        )
    }

    /**
     * Starts from the map's current free-camera options and sets only position, altitude, pitch
     * and bearing, using the same blends as interpolateState; it returns without effect when the
     * map is null or invalid.
     */
    private fun applyInterpolatedCamera(from: StreetMapState, to: StreetMapState, t: Double) {
        val mapboxMap = map ?: return
        val freeCameraOptions = mapboxMap.getFreeCameraOptions()

        val lat = lerp(from.location.latitude, to.location.latitude, t)
        val lng = lerp(from.location.longitude, to.location.longitude, t)
        val altitude = lerp(from.altitude, to.altitude, t)
        val pitch = lerp(from.pitch, to.pitch, t)
        val bearing = lerpAngle(from.bearing, to.bearing, t)

        freeCameraOptions.setLocation(
            Point.fromLngLat(lng, lat),
            altitude,
        )
        freeCameraOptions.setPitchBearing(pitch, bearing)

        mapboxMap.setCamera(freeCameraOptions)
    }

    /**
     * Applies one opacity to every layer kept by onlyStreetLayers, choosing the opacity property
     * by layer type; symbol layers get both icon and text opacity, and layer types not listed stay
     * unchanged.
     */
    fun updateOpacity(opacity: Double) {
        validStyle?.let { style ->
            style.styleLayers
                .onlyStreetLayers()
                .forEach { styleLayer ->
                    when(val layer = (style as MapboxStyleManager).getLayer(styleLayer.id)) {
                        is FillLayer -> layer.fillOpacity(opacity)
                        is LineLayer -> layer.lineOpacity(opacity)
                        is SymbolLayer -> {
                            layer.iconOpacity(opacity)
                            layer.textOpacity(opacity)
                        }
                        is CircleLayer -> layer.circleOpacity(opacity)
                        is RasterLayer -> layer.rasterOpacity(opacity)
                        is HeatmapLayer -> layer.heatmapOpacity(opacity)
                        is FillExtrusionLayer -> layer.fillExtrusionOpacity(opacity)
                    }
                }
        }
    }

    /**
     * Returning false delivers no touch events to child views and reports every event as
     * unhandled, so the parent may act on it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The map ignores all touch input
        return false
    }
}

// Collectors used by the street map observers; each one collects its flow while the
// owner's lifecycle is at least in the given state, and errors from the flow are ignored.

internal suspend fun AutoflyStreetMap.collectStreetMapState(
    scaffoldLifecycle: LifecycleOwner,
    tickLifecycleState: Lifecycle.State,
    mapState: Flow<StreetMapState>
) {
    // Suspends until scaffoldLifecycle is destroyed; after an upstream error the empty catch
    // completes the flow, so updates stop until repeatOnLifecycle restarts the block.
    scaffoldLifecycle.repeatOnLifecycle(tickLifecycleState) {
        mapState.catch {}.collect { state ->
            setMapStateWithFreeCamera(state)
        }
    }
}

/**
 * Feeds flight-path markers from a flow tied to an outside lifecycle owner rather than this view's
 * own registry.
 */
internal suspend fun AutoflyStreetMap.collectFlightPathAnnotations(
    scaffoldLifecycle: LifecycleOwner,
    tickLifecycleState: Lifecycle.State,
    annotations: Flow<FlightPathAnnotationModel>
) {
    scaffoldLifecycle.repeatOnLifecycle(tickLifecycleState) {
        annotations.catch {

        }.collect { flightPathAnnotations ->
            flightPathAnnotationManager?.updateFlightPathMarkers(flightPathAnnotations)
        }
    }
}

/**
 * Feeds flight-path history the same way; nothing is drawn while flightPathAnnotationManager is
 * null.
 */
internal suspend fun AutoflyStreetMap.collectFlightPathHistory(
    scaffoldLifecycle: LifecycleOwner,
    tickLifecycleState: Lifecycle.State,
    history: Flow<FlightPathHistoryAnnotationModel>
) {
    scaffoldLifecycle.repeatOnLifecycle(tickLifecycleState) {
        history.catch {

        }.collect { flightPathHistory ->
            flightPathAnnotationManager?.updateHistory(flightPathHistory)
        }
    }
}
