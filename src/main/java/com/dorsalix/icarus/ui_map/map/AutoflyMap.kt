/*
 * Hosts a Mapbox map in a ConstraintLayout that is its own LifecycleOwner: attaching to a window
 * resumes a lifecycle and wires map listeners, and detaching removes them and destroys that
 * lifecycle. Idle, camera and gesture callbacks feed shared flows that report map bounds and zoom
 * to the view model. The first style load of each attachment builds the annotation managers, the
 * location puck and the observers. Every style load re-adds the marker images and redraws the
 * managers from view-model values. Taps go to an optional outside listener and then to the view
 * model, and points from onMapPointClick open waypoint or feature popups or zoom into clusters.
 */
package com.dorsalix.icarus.ui_map.map

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraChangedCallback
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.ImageHolder
import com.mapbox.maps.MapIdleCallback
import com.mapbox.maps.MapLoadingErrorCallback
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenBox
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.StyleLoadedCallback
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearing
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.OnMapLongClickListener
import com.mapbox.maps.plugin.gestures.OnMoveListener
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.addOnMapLongClickListener
import com.mapbox.maps.plugin.gestures.addOnMoveListener
import com.mapbox.maps.plugin.gestures.removeOnMapClickListener
import com.mapbox.maps.plugin.gestures.removeOnMapLongClickListener
import com.mapbox.maps.plugin.gestures.removeOnMoveListener
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorBearingChangedListener
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.launchAndCollectIn
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.extensions.propertiesMapped
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.isVisible
import com.dorsalix.icarus.core_models.local.AutoflyIntelligentFlightState
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.getPoiActiveRadius
import com.dorsalix.icarus.core_models.local.getPoiTargetLocation
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_common_compose.MainButtonContent
import com.dorsalix.icarus.ui_common_compose.MainButtonWithText
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerState
import com.dorsalix.icarus.ui_map.databinding.ViewAutoflyMapBinding
import com.dorsalix.icarus.ui_map.map.annotations.AircraftLimitAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.AtlasAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.DistancesAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.DroneLinePathAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.FlightPathAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.FlightPathAnnotationManagerOrderConfig
import com.dorsalix.icarus.ui_map.map.annotations.MappingAnnotationsManager
import com.dorsalix.icarus.ui_map.map.annotations.POIAnnotationsManager
import com.dorsalix.icarus.ui_map.map.annotations.SingleMarkersAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.TaskGeoJsonAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.WaypointAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.WaypointAnnotationManagerOrderConfig
import com.dorsalix.icarus.ui_map.models.EaseToModel
import com.dorsalix.icarus.ui_map.models.MapMoveEvent
import com.dorsalix.icarus.ui_map.utils.points
import com.dorsalix.icarus.ui_map.utils.toAutoflyLocation2D
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * The JvmOverloads constructors let the view be built from code or inflated from XML. Being a
 * LifecycleOwner gives it its own lifecycleScope, and lets its LiveData observers end when the
 * view detaches instead of when a host screen does.
 */
class AutoflyMap @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * A var because a registry that has reached DESTROYED cannot move again. onAttachedToWindow
     * swaps in a new one, and lifecycleScope, which is looked up through lifecycle, then belongs
     * to the new registry.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Resolved lazily through Koin on first access rather than at construction.
     */
    internal val viewModel : AutoflyMapViewModel by KoinJavaComponent.inject(AutoflyMapViewModel::class.java)
    internal val toastUtils: ToastUtils by KoinJavaComponent.inject(ToastUtils::class.java)

    /**
     * Guard for loadStyle: while it is true, further style requests are dropped. The style-loaded
     * callback, the loading-error callback and onDestroy set it back to false.
     */
    internal var isLoadingStyle = false

    private var mapInitializer: MapInitializer? = null
    private var onStyleLoadingErrorListener: MapLoadingErrorCallback? = null
    /**
     * Outside tap handler. Returning true consumes the tap, and returning false passes it on to
     * viewModel.onMapClick. onDestroy clears it, so it does not survive a detach.
     */
    private var onMapClickListener: ((AutoflyLocationCoordinate2D) -> Boolean)? = null
    /**
     * Each Mapbox listener is kept in a field so onDestroy can remove the very instance that was
     * added. The idle, camera, style and error callbacks are ended through the Cancelable handles
     * in mapSubscribers instead.
     */
    private var mapLongClickListener: OnMapLongClickListener? = null
    private var mapIdleListener: MapIdleCallback? = null
    private var mapClickListenerInternal: OnMapClickListener? = null
    private var cameraChangeListener: CameraChangedCallback? = null
    private var moveListener: OnMoveListener? = null
    private var styleLoadedListener: StyleLoadedCallback? = null
    private var onIndicatorPositionChangedListener: OnIndicatorPositionChangedListener? = null
    private var onIndicatorBearingChangedListener: OnIndicatorBearingChangedListener? = null
    
    /**
     * Unit signals with one slot of extra buffer, so tryEmit from Mapbox callbacks normally
     * succeeds. When a slow collector leaves the slot full, tryEmit drops the new signal, which
     * loses nothing because every signal means the same thing.
     */
    private val _handleMapPositionChange = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val _handleMapCameraChange = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Null until the first style load of an attachment, and null again after cleanupAnnotations.
     * Every caller uses ?., so updates arriving in between are dropped, and initStyle replays the
     * current values once the managers exist.
     */
    internal var waypointAnnotationManager: WaypointAnnotationManager? = null
    internal var dronePathAnnotationManager: DroneLinePathAnnotationManager? = null
    internal var flightPathAnnotationManager: FlightPathAnnotationManager? = null
    internal var mappingAnnotationsManager: MappingAnnotationsManager? = null
    internal var singleMarkersAnnotationManager: SingleMarkersAnnotationManager? = null
    internal var atlasAnnotationManager: AtlasAnnotationManager? = null
    private var poiAnnotationsManager: POIAnnotationsManager? = null
    internal var distancesAnnotationManager: DistancesAnnotationManager? = null
    internal var taskGeoJsonAnnotationManager: TaskGeoJsonAnnotationManager? = null
    internal var aircraftLimitAnnotationManager: AircraftLimitAnnotationManager? = null
    /**
     * Cancelable handles returned by the subscribe calls in initMap. onDestroy cancels each one
     * and then clears the list.
     */
    private val mapSubscribers = mutableListOf<Cancelable>()
    private var addingAtlasAssetsJob: Job? = null
    private var reInitAtlasManagerJob: Job? = null
    private var mapClickHandlingJob: Job? = null
    /**
     * Aircraft point and gimbal heading, emitted by the location puck listeners and drawn by
     * singleMarkersAnnotationManager after throttleLatest(50).
     */
    private val _updateGimbalHeadingFlow = MutableSharedFlow<Pair<Point?, Double?>>(extraBufferCapacity = 1)

    /**
     * Set by the close button and cleared by onShowMapClicked. onDestroy leaves it alone, so a
     * closed map stays closed across a detach and reattach.
     */
    private var isMapClosed = false
    /**
     * Makes onInitStyleLoaded run only on the first style load after each attachment. onDestroy
     * resets it, so the next attachment builds managers and observers again.
     */
    private var isfirstStyleInitDone = false

    // Cleared when the view is detached from the window
    private var _binding: ViewAutoflyMapBinding? = null
    // The inflated views stay children after detach, so their binding is restored on attach
    private var inflatedBinding: ViewAutoflyMapBinding? = null
    /**
     * Throws NullPointerException while detached or in edit mode. mapboxMap reads _binding instead
     * and yields null in those cases.
     */
    internal val binding: ViewAutoflyMapBinding
        get() = _binding!!

    companion object {
        /**
         * Edge insets applied on all four sides when easeCameraTo fits points. The larger value is
         * used in MAP_FULLSCREEN and the smaller one in every other state.
         */
        private const val CAMERA_PADDING = 300.0
        private const val CAMERA_PADDING_MINI = 50.0
    }

    /**
     * Null while detached, in edit mode, or when the map is no longer valid, which turns each ?.
     * call on it into a no-op.
     */
    private val mapboxMap: MapboxMap?
        get() = if (_binding?.mapView?.mapboxMap?.isValid() == true) {
            _binding?.mapView?.mapboxMap
        } else null

    /**
     * Null unless both the map and its current style are valid. The annotation managers receive it
     * as a lambda, so each invocation reads the style current at that moment rather than one
     * captured at construction.
     */
    internal val validStyle: Style?
        get() = if (mapboxMap?.getStyle()?.isValid() == true) {
            mapboxMap?.getStyle()
        } else null

    internal val uiState: UIState
        get() = viewModel.mapDataManager.uiState

    init {
        // In the Layout Editor the plain layout is inflated without a binding
        if (!isInEditMode) {
            // Passing attachToParent as true makes the layout's views children of this layout. The
            // binding is also kept in inflatedBinding because _binding is nulled on every detach.
            _binding = ViewAutoflyMapBinding.inflate(LayoutInflater.from(context), this, true)
            inflatedBinding = _binding
        } else {
            LayoutInflater.from(context).inflate(com.dorsalix.icarus.ui_map.R.layout.view_autofly_map, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Restored first because onCreate, and everything it starts, reads binding.
            _binding = inflatedBinding
            // A destroyed lifecycle cannot move again, so each new attachment gets a fresh one.
            if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
                lifecycleRegistry = LifecycleRegistry(this)
            }
            // Moved to RESUMED before onCreate, so jobs launched and observers added during setup
            // see a live lifecycle. LifecycleRegistry steps through CREATED and STARTED on the
            // way.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
            onCreate()
        }
    }

    /**
     * onDestroy runs first because it still reads binding to remove the location listeners. Moving
     * to DESTROYED then cancels lifecycleScope and removes LiveData observers, and the binding is
     * dropped last.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            onDestroy()
            // LifecycleRegistry rejects a move from INITIALIZED straight to DESTROYED, so a
            // registry that never advanced is left as it is.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
            }
            _binding = null
        }
    }

    fun setOnMapClickListener(listener: (AutoflyLocationCoordinate2D) -> Boolean) {
        this.onMapClickListener = listener
    }

    /**
     * initMap subscribes to style loading and starts the first style load, and initViews wires the
     * close, show-map and auto-zoom buttons. Managers and observers come later, from the
     * style-loaded callback.
     */
    private fun onCreate() {
        initMap()
        initViews()
        viewModel.onCreate()
    }

    /**
     * runCatching keeps a failing step from escaping onDetachedFromWindow, but every step after
     * the failure is skipped. Listeners are removed before their fields are nulled, since removal
     * needs the same instances that were added.
     */
    private fun onDestroy(): Result<Unit> = runCatching {
        cleanupAnnotations()
        mapLongClickListener?.let { listener ->
            mapboxMap?.removeOnMapLongClickListener(listener)
        }
        mapClickListenerInternal?.let { listener ->
            mapboxMap?.removeOnMapClickListener(listener)
        }
        moveListener?.let { listener ->
            mapboxMap?.removeOnMoveListener(listener)
        }
        
        mapSubscribers.forEach { it.cancel() }
        
        onIndicatorPositionChangedListener?.let {
            binding.mapView.location.removeOnIndicatorPositionChangedListener(it)
        }
        onIndicatorBearingChangedListener?.let {
            binding.mapView.location.removeOnIndicatorBearingChangedListener(it)
        }
        
        onStyleLoadingErrorListener = null
        onMapClickListener = null
        mapLongClickListener = null
        mapIdleListener = null
        mapClickListenerInternal = null
        cameraChangeListener = null
        moveListener = null
        styleLoadedListener = null
        onIndicatorPositionChangedListener = null
        onIndicatorBearingChangedListener = null
        
        mapSubscribers.clear()
        // Both flags are reset so that, after the next attachment, style loads are not blocked and
        // the first one again runs onInitStyleLoaded.
        isLoadingStyle = false
        isfirstStyleInitDone = false
        viewModel.onDestroy()
    }

    /**
     * Bitmaps go first, while atlasAnnotationManager still exists, because cleanupBitmaps reads
     * its point layer ids. Each manager is cleaned up and then nulled so late ?. calls do nothing;
     * initStyle rebuilds the set when it finds them null.
     */
    internal fun cleanupAnnotations(): Result<Unit> = runCatching {
        // Clean up Bitmaps
        cleanupBitmaps()

        waypointAnnotationManager?.cleanup()
        waypointAnnotationManager = null
        dronePathAnnotationManager?.cleanup()
        dronePathAnnotationManager = null
        flightPathAnnotationManager?.cleanup()
        flightPathAnnotationManager = null
        mappingAnnotationsManager?.cleanup()
        mappingAnnotationsManager = null
        singleMarkersAnnotationManager?.cleanup()
        singleMarkersAnnotationManager = null
        distancesAnnotationManager?.cleanup()
        distancesAnnotationManager = null
        taskGeoJsonAnnotationManager?.cleanup()
        taskGeoJsonAnnotationManager = null
        aircraftLimitAnnotationManager?.cleanup()
        aircraftLimitAnnotationManager = null
        poiAnnotationsManager?.cleanup()
        poiAnnotationsManager = null

        // Cancelling the pending atlas, reload and click jobs keeps them from touching managers
        // that no longer exist.
        addingAtlasAssetsJob.cancelCoroutine()
        addingAtlasAssetsJob = null
        reInitAtlasManagerJob.cancelCoroutine()
        reInitAtlasManagerJob = null
        mapClickHandlingJob.cancelCoroutine()
        mapClickHandlingJob = null

        // Reset because the atlas job was just cancelled. Otherwise loadAssets would keep seeing a
        // load in progress and ignore every later request.
        viewModel.mapDataManager.isLoadingLayersToMap = false
        // Remove atlas layers
        atlasAnnotationManager?.removeAtlasLayers(viewModel.mapDataManager.addedAtlasLayersIds.toList())
        // The atlas manager gets no cleanup call. Its layers were just removed by the ids the data
        // manager records, and the manager is then dropped.
        atlasAnnotationManager = null
    }

    private fun initViews() {
        val binding = this.binding
        // The Compose content is disposed on detach and set again through initViews on the next
        // onAttachedToWindow.
        binding.showMapIcon.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnDetachedFromWindow
        )
        binding.showMapIcon.setContent {
            MainButtonWithText(
                content = MainButtonContent.Icon(
                    iconRes = R.drawable.ic_map_24px,
                    tint = Color.White
                ),
                onClick = {
                    onShowMapClicked()
                }
            )
        }

        // Shown only in NORMAL. updateUIState later also keeps it hidden while isMapClosed is
        // true.
        binding.closeMap.visibleElseGone(uiState == UIState.NORMAL)
        // Closing only hides views; the map keeps its style and listeners. handleMapPositionChange
        // keeps the edge pucks hidden while the map view is not visible.
        binding.closeMap.setOnClickListener {
            isMapClosed = true

            binding.mapView.gone()
            binding.homeEdgePuck.gone()
            binding.droneEdgePuck.gone()
            if (uiState == UIState.NORMAL) {
                binding.showMapIcon.visible()
            }
            binding.closeMap.gone()
            binding.enableAutoZoomButton.gone()
        }

        binding.enableAutoZoomButton.setOnClickListener {
            viewModel.mapDataManager.onZoomDefaultClick()
        }
    }

    /**
     * Every listener below is registered only if mapboxMap is valid at this moment; otherwise the
     * field is set but nothing is added.
     */
    private fun initMap() {
        mapInitializer = MapInitializer().apply {
            initialize({ binding.mapView })
        }

        // Converts the long-pressed coordinate to a screen pixel to anchor the home-point popup,
        // whose callback sets the chosen home point. Returning false leaves the gesture to other
        // listeners.
        mapLongClickListener = OnMapLongClickListener { point ->
            mapboxMap?.pixelForCoordinate(point)?.let {
                AutoflyMapPopups.showMapHomePointPopup(
                    this,
                    point,
                    it.x.toInt(),
                    it.y.toInt()
                ) { pointToSet -> viewModel.mapDataManager.setHomePoint(pointToSet) }
            }
            false
        }
        mapboxMap?.addOnMapLongClickListener(mapLongClickListener!!)

        // Clears the style guard on failure so a later loadStyle can try again. Without it, every
        // style request after an error would be dropped until detach.
        onStyleLoadingErrorListener = MapLoadingErrorCallback {
            Timber.tag(AutoflyMap::class.java.simpleName).w("Map style loading error: $it")
            isLoadingStyle = false
        }
        mapboxMap?.subscribeMapLoadingError(onStyleLoadingErrorListener!!)?.let {
            mapSubscribers.add(it)
        }

        // Idle and camera-changed callbacks both only signal _handleMapPositionChange. The
        // collector in initObservers recomputes the visible bounds after throttleLatest(500).
        mapIdleListener = MapIdleCallback {
            _handleMapPositionChange.tryEmit(Unit)
        }
        mapboxMap?.subscribeMapIdle(mapIdleListener!!)?.let {
            mapSubscribers.add(it)
        }

        // With an outside listener set, the view model hears the tap only when that listener
        // returns false; with none set, it always does. Returning false leaves the tap to other
        // Mapbox click listeners.
        mapClickListenerInternal = OnMapClickListener { point ->
            onMapClickListener?.let {
                if (!it(point.toAutoflyLocation2D())) {
                    viewModel.onMapClick(point)
                }
            } ?: run {
                viewModel.onMapClick(point)
            }
            
            false
        }
        mapboxMap?.addOnMapClickListener(mapClickListenerInternal!!)

        cameraChangeListener = CameraChangedCallback {
            _handleMapPositionChange.tryEmit(Unit)
        }
        mapboxMap?.subscribeCameraChanged(cameraChangeListener!!)?.let {
            mapSubscribers.add(it)
        }

        moveListener = object : OnMoveListener {
            override fun onMoveBegin(detector: MoveGestureDetector) {
            }

            override fun onMove(detector: MoveGestureDetector): Boolean {
                _handleMapPositionChange.tryEmit(Unit)
                // Drags running longer than 100 ms mark the user as interacting; shorter moves
                // only signal a position update.
                if (detector.gestureDuration > 100L) {
                    viewModel.mapDataManager.onUserInteractionUpdate(true)
                }
                // Returning false lets the map keep panning with the gesture.
                return false
            }

            // Ends the interaction flag and signals a camera change, so the zoom is recorded once
            // per finished drag rather than on every move.
            override fun onMoveEnd(detector: MoveGestureDetector) {
                viewModel.mapDataManager.onUserInteractionUpdate(false)

                _handleMapCameraChange.tryEmit(Unit)
            }
        }
        mapboxMap?.addOnMoveListener(moveListener!!)

        // Runs on every style load: the first comes from initMap, and later ones from loadStyle
        // calls such as the updateStyle collector. Style images and layers do not carry over
        // between styles, so initStyle redraws each time, and onInitStyleLoaded runs before it
        // only once per attachment.
        styleLoadedListener = StyleLoadedCallback {
            isLoadingStyle = false
            if (!isfirstStyleInitDone) {
                isfirstStyleInitDone = true
                onInitStyleLoaded()
            }

            initStyle()
        }
        // Subscribed before the initial loadStyle below, so the first load's callback is not
        // missed.
        mapboxMap?.subscribeStyleLoaded(styleLoadedListener!!)?.let {
            mapSubscribers.add(it)
        }

        // Initial style loading
        loadStyle(viewModel.mapStyle)
    }

    /**
     * Managers are built before observers, so the first emissions find them. viewModel.init runs
     * last, once the map can show its results.
     */
    private fun onInitStyleLoaded() {
        initAnnotationManagers()
        initLocationComponent()
        initObservers()

        viewModel.init()
    }

    /**
     * Each manager receives the validStyle lambda. All of them except AtlasAnnotationManager call
     * initialize here.
     */
    private fun initAnnotationManagers() {
        aircraftLimitAnnotationManager = AircraftLimitAnnotationManager(
            lifecycleScope,
            { validStyle }
        ).apply { initialize() }
        singleMarkersAnnotationManager = SingleMarkersAnnotationManager(
            context = context,
            { validStyle }
        ).apply { initialize() }
        taskGeoJsonAnnotationManager = TaskGeoJsonAnnotationManager(
            lifecycleScope,
            { validStyle }
        ).apply { initialize() }

        distancesAnnotationManager = DistancesAnnotationManager(
            context = context,
            lifecycleScope,
            { validStyle }
        ).apply { initialize() }
        waypointAnnotationManager = WaypointAnnotationManager(
            context = context,
            lifecycleScope,
            { validStyle }
        ).apply {
            // MARKERS_LAYER_ID, the first id in this order config, is the same id the location
            // puck is placed above.
            initialize(
                WaypointAnnotationManagerOrderConfig(
                    "MARKERS_LAYER_ID",
                    "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID"
                )
            )
        }
        dronePathAnnotationManager = DroneLinePathAnnotationManager(
            context = context,
            lifecycleScope,
            { validStyle }
        ).apply { initialize() }
        flightPathAnnotationManager = FlightPathAnnotationManager(
            context = context,
            lifecycleScope,
            { validStyle }
        ).apply { initialize(FlightPathAnnotationManagerOrderConfig()) }
        mappingAnnotationsManager = MappingAnnotationsManager(
            context = context,
            lifecycleScope,
            { validStyle }
        ).apply { initialize() }
        atlasAnnotationManager = AtlasAnnotationManager(
            context = context,
            { validStyle }
        )
        poiAnnotationsManager = POIAnnotationsManager(
            context = context,
            lifecycleScope,
            { validStyle }
        ).apply { initialize() }
    }

    /**
     * aircraftLimitAnnotationManager stands in for the whole set, which is created together, to
     * detect a cleanupAnnotations since the first style load. Marker images go in before the
     * managers redraw, and a failing image or manager ends the block quietly through runCatching.
     */
    private fun initStyle() = runCatching {
        if (aircraftLimitAnnotationManager == null) {
            initAnnotationManagers()
        }
        
        validStyle?.let { style ->
            viewModel.bitmapByRes(R.drawable.ic_custom_layer_light_marker)?.let {
                // Reached only when bitmapByRes returned a bitmap; a null skips this image and the
                // remaining ones still load.
                style.addImage("LIGHT_MARKER_IMAGE_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_custom_layer_marker)?.let {
                style.addImage("DARK_MARKER_IMAGE_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_location_marker)?.let {
                style.addImage("TASKS_MARKER_IMAGE_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_waypoint_normal_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_NORMAL_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_waypoint_passed_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_PASSED_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_waypoint_target_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_TARGET_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_waypoint_suggested_start_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_SUGGESTED_START_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_waypoint_start_coordinate_with_heading)?.let {
                style.addImage("WAYPOINT_MARKER_IMAGE_START_COORDINATE_ID", it)
            }
            viewModel.bitmapByRes(R.drawable.ic_distance_between_points)?.let {
                style.addImage("IMAGE_DISTANCE_BETWEEN_POINTS_ID", it)
            }

            // Replays the view model's current values so the new style shows the same content
            // without waiting for the next flow emission. Both path redraws force opacity to 1f on
            // a copy.
            waypointAnnotationManager?.updateWaypoints(viewModel.waypointPoints)
            dronePathAnnotationManager?.updatePath(
                viewModel.mapDataManager.pathPointsFlow.value.copy(
                    opacity = 1f
                )
            )

            flightPathAnnotationManager?.updateFlightPathMarkers(viewModel.flightPathPoints)
            flightPathAnnotationManager?.updateHistory(
                viewModel.mapDataManager.flightPathHistoryRoutesFlow.value?.copy(
                    opacity = 1f
                )
            )

            distancesAnnotationManager?.updateDistancesMarkers(viewModel.distancesBetweenPoints)
            taskGeoJsonAnnotationManager?.updateTaskGeoJson(viewModel.mapDataManager.taskGeoJson)

            mappingAnnotationsManager?.updatePolygon(viewModel.mappingPolygonAnnotations)
            mappingAnnotationsManager?.updatePaths(viewModel.mappingPathsAnnotations)

            singleMarkersAnnotationManager?.initialize()
            singleMarkersAnnotationManager?.updateHomePoint(viewModel.homePointLiveData.value)
            singleMarkersAnnotationManager?.updateUserPoint(viewModel.userLocationFlow.value?.toPoint())
            singleMarkersAnnotationManager?.updateWindTurbinePoint(viewModel.windTurbineData.value)
            viewModel.customLayerMarkers.value?.let { updateCustomLayerMarkers(it) }
            singleMarkersAnnotationManager?.updateLaserPoint(viewModel.laserPointFlow.value)
            singleMarkersAnnotationManager?.updateSuggestedMissionStartCoordinate(
                viewModel.mapDataManager.suggestedStartMissionCoordinate
            )
            updatePoi(
                intelligentFlightState = viewModel.mapDataManager.intelligentFlightState
            )

            // Re-pins the aircraft puck above MARKERS_LAYER_ID after the marker layers have been
            // rebuilt for this style.
            reconfigureLocationComponentLayering()

            // Any pending reload is cancelled, so a burst of style loads leads to one atlas
            // reload, 1500 ms after the last. loadAssets still ignores it when the id list is
            // empty or a load is running, and errors are only logged.
            reInitAtlasManagerJob.cancelCoroutine()
            reInitAtlasManagerJob = lifecycleScope.launch(
                CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
            ) {
                delay(1500)
                loadAssets(viewModel.mapDataManager.addedAtlasLayersIds.toList())
            }
        }
    }

    private fun initLocationComponent() {
        binding.mapView.location.apply {
            // The data manager's aircraft location provider drives the puck, which is drawn as the
            // aircraft icon rotated by heading.
            setLocationProvider(viewModel.mapDataManager.autoflyAircraftLocationProvider)
            updateSettings {
                enabled = true
                puckBearingEnabled = true
                puckBearing = PuckBearing.HEADING
                locationPuck = LocationPuck2D(
                    bearingImage = ImageHolder.from(R.drawable.ic_aircraft_24px)
                )
                
                setLayerAbove("MARKERS_LAYER_ID")
                viewModel.mapDataManager.setInitLocation()
            }
            
            // A new puck position emits that point with the current gimbal heading. A bearing
            // change re-emits the view model's stored aircraft location, so either change redraws
            // the gimbal heading.
            onIndicatorPositionChangedListener = OnIndicatorPositionChangedListener {
                _updateGimbalHeadingFlow.tryEmit(it to viewModel.gimbalHeading)
            }.also {
                addOnIndicatorPositionChangedListener(it)
            }

            onIndicatorBearingChangedListener = OnIndicatorBearingChangedListener {
                _updateGimbalHeadingFlow.tryEmit(viewModel.aircraftLocation to viewModel.gimbalHeading)
            }.also {
                addOnIndicatorBearingChangedListener(it)
            }
        }
    }

    private fun reconfigureLocationComponentLayering() {
        binding.mapView.location.updateSettings {
            setLayerAbove("MARKERS_LAYER_ID")
        }
    }

    /**
     * A call made while a load is pending is dropped, not queued. For example, two style values
     * reaching this before the first style finishes leave the map on the first.
     */
    internal fun loadStyle(style: String) {
        if (!isLoadingStyle) {
            isLoadingStyle = true
            mapboxMap?.loadStyle(style)
        }
    }

    /**
     * Runs once per attachment, from onInitStyleLoaded. Most sources are collected through
     * launchAndCollectIn at RESUMED. onMapPointClick and customLayerMarkers are LiveData observed
     * with this view as owner, so they are removed at DESTROYED.
     */
    private fun initObservers() {
        viewModel.mapDataManager.uiStateFlow
            .throttleLatest(500)
            .launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
                // UI state changes pass throttleLatest(500) before they move buttons or change the
                // map layout.
                updateUIState(it.state)
            }
        
        viewModel.onMapPointClick.observe(this@AutoflyMap) { point ->
            handleMapClick(point)
        }

        viewModel.updateStyle.throttleLatest(1000)
            .launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
                loadStyle(it)
            }

        viewModel.mapDataManager.centerCameraEvent.launchAndCollectIn(
            this@AutoflyMap,
            Lifecycle.State.RESUMED
        ) {
            easeCameraTo(it)
        }

        viewModel.userLocationFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            singleMarkersAnnotationManager?.updateUserPoint(
                it?.toPoint()
            )
        }
        viewModel.windTurbineData.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            singleMarkersAnnotationManager?.updateWindTurbinePoint(
                it
            )
        }
        viewModel.homePointLiveData.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            singleMarkersAnnotationManager?.updateHomePoint(
                it
            )
        }
        viewModel.customLayerMarkers.observe(this@AutoflyMap) {
            updateCustomLayerMarkers(it)
        }
        // Pushes the waypoints already held, if any, before the collector below starts; null is
        // skipped in both places.
        viewModel.waypointPoints?.let { waypointAnnotationManager?.updateWaypoints(it) }

        viewModel.waypointsFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            it?.let { waypointAnnotationManager?.updateWaypoints(it) }
        }

        // These flows act only as triggers: the handler ignores the emitted value and reads the
        // derived list from the view model.
        viewModel.flightPathFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            flightPathAnnotationManager?.updateFlightPathMarkers(viewModel.flightPathPoints)
        }

        viewModel.mappingPolygonFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            mappingAnnotationsManager?.updatePolygon(viewModel.mappingPolygonAnnotations)
        }
        
        viewModel.flightPathHistoryRoutesFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            flightPathAnnotationManager?.updateHistory(
                viewModel.mapDataManager.flightPathHistoryRoutesFlow.value?.copy(
                    opacity = 1f
                )
            )
        }

        viewModel.mappingPathsFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            mappingAnnotationsManager?.updatePaths(viewModel.mappingPathsAnnotations)
        }

        viewModel.distancesBetweenPointsFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            distancesAnnotationManager?.updateDistancesMarkers(viewModel.distancesBetweenPoints)
        }

        viewModel.mapDataManager.intelligentFlightStateFlow.launchAndCollectIn(
            this@AutoflyMap, Lifecycle.State.RESUMED
        ) {
            updatePoi(it)
        }

        viewModel.mapDataManager.addAtlasLayerEventFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            loadAssets(it)
        }

        viewModel.mapDataManager.removeAtlasLayerEventFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            atlasAnnotationManager?.removeAtlasLayers(it)
        }

        viewModel.mapDataManager.taskGeoJsonFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            taskGeoJsonAnnotationManager?.updateTaskGeoJson(viewModel.mapDataManager.taskGeoJson)
        }

        viewModel.mapDataManager.taskMaxDistanceFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            taskGeoJsonAnnotationManager?.updateTaskMaxDistance(it)
        }

        viewModel.aircraftLimitDataFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            aircraftLimitAnnotationManager?.updateLimitForHomePoint(it)
        }

        viewModel.laserPointFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            singleMarkersAnnotationManager?.updateLaserPoint(it)
        }

        // Visible only while auto zoom is off and the state is MISSIONS.
        viewModel.mapDataManager.autoZoomUseCase.autoZoomEnableFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            binding.enableAutoZoomButton.visibleElseGone(!it && uiState == UIState.MISSIONS)
        }

        // Off-screen home point and aircraft are shown as pucks on the map's edge.
        lifecycleScope.launch {
            collectNotBoundsMarkers(this@AutoflyMap, Lifecycle.State.RESUMED, viewModel.notBoundsMarkers)
        }

        // Map movement signals pass throttleLatest(500) before the bounds are recomputed. Finished
        // drags, after the same throttle, record the zoom.
        _handleMapPositionChange.throttleLatest(500).launchAndCollectIn(
            this@AutoflyMap,
            Lifecycle.State.RESUMED
        ) {
            handleMapPositionChange()
        }

        _handleMapCameraChange.throttleLatest(500).launchAndCollectIn(
            this@AutoflyMap,
            Lifecycle.State.RESUMED
        ) {
            updateCurrentCameraZoom()
        }

        viewModel.mapDataManager.suggestedStartMissionCoordinateFlow.launchAndCollectIn(
            this@AutoflyMap,
            Lifecycle.State.RESUMED
        ) {
            singleMarkersAnnotationManager?.updateSuggestedMissionStartCoordinate(it)
        }

        viewModel.mapDataManager.suggestedStartMissionPointIndexFlow.launchAndCollectIn(
            this@AutoflyMap,
            Lifecycle.State.RESUMED
        ) {
            waypointAnnotationManager?.updateSuggestedStartMissionPointIndex(it)
        }

        viewModel.dronePathPointsFlow.launchAndCollectIn(this@AutoflyMap, Lifecycle.State.RESUMED) {
            dronePathAnnotationManager?.updatePath(
                viewModel.mapDataManager.pathPointsFlow.value.copy(
                    opacity = 1f
                )
            )
        }

        // Gimbal heading updates pass throttleLatest(50), against 500 for the position and camera
        // signals.
        _updateGimbalHeadingFlow.throttleLatest(50).launchAndCollectIn(
            this@AutoflyMap,
            Lifecycle.State.RESUMED
        ) {
            singleMarkersAnnotationManager?.updateGimbalHeading(it.first, it.second)
        }
    }

    /**
     * When the map is hidden, the pucks are hidden and nothing is reported. Otherwise the camera
     * is rebuilt from the current zoom and center only, Mapbox is asked for the coordinate bounds,
     * and these go to onMapBoundsChanged with this layout's width and height. A missing zoom or
     * center ends the call quietly.
     */
    internal fun handleMapPositionChange() {
        val mapView = binding.mapView
        if (!mapView.isVisible()) {
            binding.homeEdgePuck.gone()
            binding.droneEdgePuck.gone()
            return
        }
        runCatching {
            val zoom = mapboxMap?.cameraState?.zoom ?: return@runCatching
            val center = mapboxMap?.cameraState?.center ?: return@runCatching
            val cameraOptions = CameraOptions.Builder()
                .zoom(zoom)
                .center(center)
                .build()
            mapboxMap
                ?.coordinateBoundsForCamera(cameraOptions)
                ?.let {
                    viewModel.onMapBoundsChanged(it, width, height)
                }
        }
    }

    /**
     * Stores the zoom under the current UIState, so each state keeps its own value. For example, a
     * drag ending at zoom 15.2 in MISSIONS sets the MISSIONS entry to 15.2, which easeCameraTo
     * falls back to when no other zoom is available.
     */
    internal fun updateCurrentCameraZoom() {
        mapboxMap?.cameraState?.zoom?.let {
            viewModel.mapDataManager.autoZoomUseCase.currentMapZoom[uiState] = it
        }
    }

    /**
     * InEdit shows its points, and Initialized and NotInitialized clear the markers.
     * ErrorOnUpload, DeleteConfirm and Saved leave whatever is already drawn.
     */
    private fun updateCustomLayerMarkers(data: CustomLayerState) {
        when (data) {
            is CustomLayerState.InEdit -> {
                singleMarkersAnnotationManager?.updateCustomLayer(points = data.points)
            }

            CustomLayerState.Initialized,
            CustomLayerState.NotInitialized -> {
                singleMarkersAnnotationManager?.updateCustomLayer(points = listOf())
            }

            CustomLayerState.ErrorOnUpload,
            is CustomLayerState.DeleteConfirm,
            is CustomLayerState.Saved -> {
            }
        }
    }

    /**
     * The marker and the circle are both updated on every call, so a null state, or one with no
     * target, clears them by passing a null point and list; the radius then falls back to 0.0. For
     * example, a target with an active radius of 30.0 gives one marker and a 30 m circle around
     * it.
     */
    internal fun updatePoi(intelligentFlightState: AutoflyIntelligentFlightState?) {
        val poiTargetLocation = intelligentFlightState?.getPoiTargetLocation()
        val point = if (intelligentFlightState == null || poiTargetLocation == null) {
            null
        } else {
            poiTargetLocation.toPoint()
        }
        val radius = intelligentFlightState?.getPoiActiveRadius() ?: 0.0
        poiAnnotationsManager?.updatePoints(
            points = point?.let { listOf(it) }
        )
        poiAnnotationsManager?.updateCircle(
            point = point,
            radiusInMeters = radius
        )
    }

    /**
     * Skipped only for an AtlasZoomIn with no points. Otherwise cameraForCoordinates fits the
     * points inside the padding, and a centerOnPoint overrides the fitted center.
     */
    internal fun easeCameraTo(model: EaseToModel) {
        if (model.event !is MapMoveEvent.AtlasZoomIn || model.points.isNotEmpty()) {
            val padding = if (uiState == UIState.MAP_FULLSCREEN) CAMERA_PADDING else CAMERA_PADDING_MINI
            mapboxMap?.let { map ->
                val cameraOptions = map.cameraForCoordinates(
                    model.points,
                    CameraOptions.Builder().padding(
                        EdgeInsets(padding, padding, padding, padding)
                    ).build(),
                    null,
                    null,
                    null
                )
                // AtlasZoomIn, or DataPointsUpdate in MISSIONS, takes the zoom that fits the
                // bounds. A fitted zoom above maxZoom is averaged with maxZoom: fitted 19.0 with a
                // max of 17.0 gives 18.0. Without a fitted zoom, maxZoom is used.
                cameraOptions?.let { cameraOptions ->
                    val zoom = if (model.event is MapMoveEvent.AtlasZoomIn || (model.event is MapMoveEvent.DataPointsUpdate && uiState == UIState.MISSIONS)) {
                        val needZeroZoom = model.event is MapMoveEvent.AtlasZoomIn || uiState == UIState.MISSIONS
                        val coordinateBoundsZoom = map.coordinateBoundsZoomForCamera(cameraOptions)
                        if (
                            coordinateBoundsZoom != null &&
                            coordinateBoundsZoom.zoom > model.maxZoom
                        ) {
                            if (needZeroZoom) {
                                ((coordinateBoundsZoom.zoom + model.maxZoom) / 2.0)
                            } else {
                                model.maxZoom
                            }
                        } else {
                            coordinateBoundsZoom?.zoom ?: model.maxZoom
                        }
                    } else {
                        // Other events keep the requested zoom, else the live camera zoom, else
                        // the zoom remembered for this UIState, else maxZoom.
                        model.zoom ?: (mapboxMap?.cameraState?.zoom ?: (viewModel.mapDataManager.autoZoomUseCase.currentMapZoom[uiState] ?: model.maxZoom))
                    }
                    mapboxMap?.let { map ->
                        map.easeTo(
                            cameraOptions.toBuilder()
                                .zoom(zoom)
                                .apply {
                                    model.centerOnPoint?.let { pointToCenter ->
                                        center(pointToCenter)
                                    }
                                }
                                .build(),
                            MapAnimationOptions.Builder()
                                .duration(model.duration)
                                .build()
                        )
                    }
                }
            }
        }
    }

    /**
     * Drops empty lists and any request made while a load is running, instead of queuing it. For
     * example, ids ["a"] arriving while ["b"] loads are ignored. The flag set here is reset by
     * cleanupAnnotations.
     */
    internal fun loadAssets(atlasAssetIds: List<String>) {
        if (atlasAssetIds.isNotEmpty() && !viewModel.mapDataManager.isLoadingLayersToMap) {
            viewModel.mapDataManager.isLoadingLayersToMap = true
            addingAtlasAssetsJob.cancelCoroutine()
            addingAtlasAssetsJob = lifecycleScope.launch(
                AutoflyMapLoadAssetsExceptionHandler(CoroutineExceptionHandler, this)
            ) {
                loadAtlasAssets(atlasAssetIds)
            }
        }
    }

    /**
     * MapInitializer adapts the map view to the state, and entering MISSIONS reopens a closed map.
     * In NORMAL exactly one of the close button and the show-map icon is visible; in other states
     * both are hidden.
     */
    internal fun updateUIState(uiState: UIState) {
        mapInitializer?.updateUIState(binding.mapView, uiState)
        if (uiState == UIState.MISSIONS && isMapClosed) {
            onShowMapClicked()
        }
        binding.closeMap.visibleElseGone(uiState == UIState.NORMAL && !isMapClosed)
        binding.showMapIcon.visibleElseGone(uiState == UIState.NORMAL && isMapClosed)
        // In MAP_FULLSCREEN the auto-zoom button uses the normal size and is pinned to the top,
        // with padding_56 above it and triple_padding at the end. Elsewhere it uses the mini size
        // and is pinned to the bottom, with default_padding at the end and zero_padding above.
        binding.enableAutoZoomButton.updateLayoutParams<ConstraintLayout.LayoutParams> {
            if (uiState == UIState.MAP_FULLSCREEN) {
                width = resources.getDimensionPixelSize(R.dimen.map_disable_auto_zoom_normal_size)
                height = resources.getDimensionPixelSize(R.dimen.map_disable_auto_zoom_normal_size)
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                marginEnd = resources.getDimensionPixelSize(R.dimen.triple_padding)
                topMargin = resources.getDimensionPixelSize(R.dimen.padding_56)
            } else {
                width = resources.getDimensionPixelSize(R.dimen.map_disable_auto_zoom_mini_size)
                height = resources.getDimensionPixelSize(R.dimen.map_disable_auto_zoom_mini_size)
                topToTop = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = resources.getDimensionPixelSize(R.dimen.default_padding)
                topMargin = resources.getDimensionPixelSize(R.dimen.zero_padding)
            }
        }
    }

    /**
     * Reverses the close button. The bounds are recomputed at once, so the edge pucks come back
     * without waiting for the camera to move.
     */
    private fun onShowMapClicked() {
        isMapClosed = false

        binding.mapView.visible()

        if (uiState == UIState.NORMAL) {
            binding.closeMap.visible()
        }
        binding.showMapIcon.gone()
        binding.enableAutoZoomButton.visibleElseGone(
            !viewModel.mapDataManager.autoZoomUseCase.isAutoZoomEnable() && uiState == UIState.MISSIONS
        )
        handleMapPositionChange()
    }

    /**
     * Removes the same image ids that initStyle adds, each in its own runCatching so one failure
     * does not stop the others. Atlas images are named by layer id plus a suffix, so layer "L1"
     * gives "L1MARKER_IMAGE_ID"; these are removed only when present.
     */
    private fun cleanupBitmaps(): Result<Unit> = runCatching {
        val bitmaps = listOf(
            "LIGHT_MARKER_IMAGE_ID",
            "DARK_MARKER_IMAGE_ID",
            "TASKS_MARKER_IMAGE_ID",
            "WAYPOINT_MARKER_IMAGE_NORMAL_ID",
            "WAYPOINT_MARKER_IMAGE_PASSED_ID",
            "WAYPOINT_MARKER_IMAGE_TARGET_ID",
            "WAYPOINT_MARKER_IMAGE_SUGGESTED_START_ID",
            "WAYPOINT_MARKER_IMAGE_START_COORDINATE_ID",
            "IMAGE_DISTANCE_BETWEEN_POINTS_ID",
        )
        bitmaps.forEach { imageId ->
            runCatching {
                validStyle?.removeStyleImage(imageId)
            }
        }
        atlasAnnotationManager?.addedPointsLayerIds?.forEach { layerPointId ->
            val imageId = "${layerPointId}MARKER_IMAGE_ID"
            runCatching {
                if (validStyle?.hasStyleImage(imageId) == true) {
                    validStyle?.removeStyleImage(imageId)
                }
            }
        }
    }

    private fun handleMapClick(point: Point) {
        // Cancels the previous click job, so a quick second tap replaces the first.
        mapClickHandlingJob.cancelCoroutine()
        mapClickHandlingJob = lifecycleScope.launch(
            CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        ) {
            // A tapped waypoint takes priority; rendered features are queried only when no
            // waypoint is found.
            val waypointIndex = waypointAnnotationManager?.queryWaypointIndex(
                point = point,
                map = mapboxMap
            )
            
            if (waypointIndex != null) {
                runCatching {
                    mapboxMap?.let { map ->
                        val coordinate = map.pixelForCoordinate(point)
                        if (coordinate != null) {
                            val wayPoint = viewModel.mapDataManager.getPreviewWaypointByIndex(
                                index = waypointIndex
                            )
                            if (wayPoint != null) {
                                // The popup sits half of padding_20 to the right of and below the
                                // tap: a tap at (100, 200) with padding_20 of 40 px opens it at
                                // (120, 220). Setting a start point needs a start-capable index
                                // before the mission starts, and restarting needs one while the
                                // mission is paused.
                                val popupOffset = context.resources.getDimensionPixelSize(R.dimen.padding_20)

                                AutoflyMapPopups.showMapPointPopup(
                                    this@AutoflyMap,
                                    waypointIndex,
                                    viewModel.visibleNumberForWaypoint(waypointIndex),
                                    wayPoint,
                                    viewModel.mapDataManager.canBeStartPoint(waypointIndex) &&
                                            !viewModel.mapDataManager.isMissionStarted(),
                                    viewModel.mapDataManager.canBeStartPoint(waypointIndex) &&
                                            viewModel.mapDataManager.isMissionPaused(),
                                    popupOffset / 2 + coordinate.x.toInt(),
                                    coordinate.y.toInt() + popupOffset / 2,
                                    { index -> viewModel.mapDataManager.setStartPointIndex(index) },
                                    { index -> viewModel.mapDataManager.restartFromIndex(index) }
                                )
                            }
                        }
                    }
                }
            } else {
                runCatching {
                    mapboxMap?.let { map ->
                        val coordinate = map.pixelForCoordinate(point)
                        if (coordinate != null) {
                            // Queries a 20-pixel square around the tap, so a tap at (300, 400)
                            // covers (290, 390) to (310, 410). The query runs on the flight path,
                            // waypoint and task layers plus every atlas point layer.
                            mapboxMap?.queryRenderedFeatures(
                                RenderedQueryGeometry(
                                    ScreenBox(
                                        ScreenCoordinate(
                                            coordinate.x - 10,
                                            coordinate.y - 10
                                        ),
                                        ScreenCoordinate(
                                            coordinate.x + 10,
                                            coordinate.y + 10
                                        )
                                    )
                                ),
                                RenderedQueryOptions(
                                    listOf(
                                        "FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID",
                                        "FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID",
                                        "FLIGHT_PATH_MARKERS_LAYER_ID",
                                        "FLIGHT_PATH_MARKERS_INDEX_LAYER_ID",
                                        "WAYPOINT_MARKERS_LAYER_ID",
                                        "WAYPOINT_MARKERS_CLUSTER_COUNT_LAYER_ID",
                                        "WAYPOINT_MARKERS_CLUSTER_LAYER_ID",
                                        "TASK_GEOJSON_FILL_LAYER_ID",
                                        "TASK_GEOJSON_LINE_LAYER_ID",
                                        "TASK_GEOJSON_POINT_LAYER_ID",
                                        "TASK_MAX_DISTANCE_FILL_LAYER_ID",
                                        "TASK_MAX_DISTANCE_LINE_LAYER_ID",
                                    ) + (atlasAnnotationManager?.addedPointsLayerIds ?: emptyList()),
                                    null
                                )
                            ) {
                                // Only a successful query result is used; an error opens nothing.
                                if (it.isValue) {
                                    // A point feature with cluster_id wins: up to 5000 of its
                                    // leaves are fetched, and the camera eases over 1000 ms to fit
                                    // them as an AtlasZoomIn. Otherwise only the first feature's
                                    // properties are shown.
                                    it.value?.let { features ->
                                        if (features.isNotEmpty()) {
                                            (features.firstOrNull { queriedFeature ->
                                                queriedFeature.queriedFeature.feature.geometry()?.type() == "Point" && queriedFeature.queriedFeature.feature.properties()?.has("cluster_id") == true
                                            })?.let { feature ->
                                                mapboxMap?.getGeoJsonClusterLeaves(
                                                    feature.queriedFeature.source,
                                                    feature.queriedFeature.feature,
                                                    5000L
                                                ) {
                                                    easeCameraTo(
                                                        model = EaseToModel(
                                                            points = it.value?.featureCollection?.points() ?: listOf(),
                                                            event = MapMoveEvent.AtlasZoomIn,
                                                            duration = 1000L,
                                                            maxZoom = viewModel.mapDataManager.autoZoomUseCase.maxMapZoom
                                                        )
                                                    )
                                                }
                                            } ?: run {
                                                mapboxMap?.let { map ->
                                                    map.pixelForCoordinate(point)?.let { coordinate ->
                                                        val propertiesList = features.take(1).mapNotNull { queriedFeature ->
                                                            queriedFeature
                                                                .queriedFeature
                                                                .feature
                                                                .properties()
                                                                ?.propertiesMapped()
                                                        }
                                                        // Rows sort by their position in the name, title,
                                                        // geofence, type, description list, then by key.
                                                        // indexOf gives -1 for any other key, so those keys
                                                        // come first: keys type, alt and name are ordered
                                                        // alt, name, type. Blank values show as "-".
                                                        val rowsProperties = propertiesList
                                                            .flatMap { properties ->
                                                                properties.entries
                                                                    .sortedWith(
                                                                        compareBy<Map.Entry<String, String>> { (key, _) ->
                                                                            listOf("name", "title", "geofence", "type", "description").indexOf(key)
                                                                        }.thenBy { it.key }
                                                                    )
                                                                    .map { (key, value) ->
                                                                        "$key: ${value.ifBlank { "-" }}"
                                                                    }
                                                            }
                                                        // Leaves the query callback without a popup when the
                                                        // first feature had no properties or an empty set.
                                                        if (rowsProperties.isEmpty()) return@queryRenderedFeatures
                                                        CommonPopups.showTextListPopup(
                                                            this@AutoflyMap,
                                                            rowsProperties,
                                                            coordinate.x.toInt(),
                                                            coordinate.y.toInt()
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
