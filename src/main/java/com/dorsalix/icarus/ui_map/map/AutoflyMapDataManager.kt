/*
 * Gathers aircraft, mission, flight-path, task and atlas data from the provider and other
 * managers, and republishes it as state and event flows that the map draws from. startListening
 * subscribes to the provider's flows on the base class scopes. Each handler writes private mutable
 * flows, mostly through setters that mirror a backing field into its flow, and then queues a
 * camera request. Camera requests pass through a shared flow that drops low-priority bursts, then
 * collect zoom points for the current UI state and mission progress and emit an ease-to event.
 * stopListening resets selection state, asks the map to remove the atlas layers it added, and
 * calls cancelScopes.
 */
package com.dorsalix.icarus.ui_map.map

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.findMidpoint
import com.dorsalix.icarus.core_common.extensions.surveyPolygons
import com.dorsalix.icarus.core_common.helpers.ConcaveHullUtil
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_models.local.AircraftLimitData
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.StreetViewUISettings
import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.TaskType
import com.dorsalix.icarus.core_models.rest.isMapping
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMapDataProvider
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import com.dorsalix.icarus.core_sdk_architecture.UIState
import com.dorsalix.icarus.feature_atlas.AtlasManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.ui_map.customLayer.AddMode
import com.dorsalix.icarus.ui_map.customLayer.CustomLayerManager
import com.dorsalix.icarus.ui_map.map.use_cases.auto_zoom.MapAutoZoomUseCase
import com.dorsalix.icarus.ui_map.models.AircraftLimitAnnotationModel
import com.dorsalix.icarus.ui_map.models.AtlasLayerMapData
import com.dorsalix.icarus.ui_map.models.AtlasModel
import com.dorsalix.icarus.ui_map.models.AutoZoomEvent
import com.dorsalix.icarus.ui_map.models.DistanceModel
import com.dorsalix.icarus.ui_map.models.DronePathAnnotationModel
import com.dorsalix.icarus.ui_map.models.EaseToModel
import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import com.dorsalix.icarus.ui_map.models.FlightPathHistoryAnnotationModel
import com.dorsalix.icarus.ui_map.models.HomePointModel
import com.dorsalix.icarus.ui_map.models.MappingPathsAnnotationModel
import com.dorsalix.icarus.ui_map.models.MappingPolygonAnnotationModel
import com.dorsalix.icarus.ui_map.models.TaskGeoJson
import com.dorsalix.icarus.ui_map.models.TaskMaxDistanceModel
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import com.dorsalix.icarus.ui_map.models.WaypointType
import com.dorsalix.icarus.ui_map.utils.distanceTo
import com.dorsalix.icarus.ui_map.utils.toAutoflyLocation2D
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

/**
 * Holds the map-facing state for one map screen. The provider is the source of aircraft, mission
 * and task data. The custom layer manager's mode can block camera moves. The audio utility plays
 * limit alerts. The auto-zoom use case decides whether and how far the camera zooms. The user
 * config manager supplies geofencing availability and the unit system.
 */
class AutoflyMapDataManager(
    val autoflyMapDataProvider: AutoflyMapDataProvider,
    private val customLayerManager: CustomLayerManager,
    private val audioUtil: AudioUtil,
    val autoZoomUseCase: MapAutoZoomUseCase,
    internal val atlasManager: AtlasManager,
    private val userConfigManager: UserConfigManager,
) : BaseManager() {

    /**
     * Starts on a style that belongs to DARK_STYLES, so currentCustomLayerMarkerId begins with the
     * dark marker. setNextMapStyle replaces the value by stepping through STYLES.
     */
    private val _mapStyleFlow = MutableStateFlow("mapbox://styles/mapbox/satellite-streets-v12")
    val mapStyleFlow: StateFlow<String> = _mapStyleFlow.asStateFlow()
    val mapStyle get() = mapStyleFlow.value

    /**
     * Non-null only when the current task has geojson and geofencing is available. isActive starts
     * false and is switched by updateGeofenceActiveState.
     */
    private val _taskGeoJsonFlow = MutableStateFlow<TaskGeoJson?>(null)
    val taskGeoJsonFlow: StateFlow<TaskGeoJson?> = _taskGeoJsonFlow.asStateFlow()
    val taskGeoJson get() = _taskGeoJsonFlow.value

    /**
     * Set only by updateTaskMaxDistance. It is null unless there is a task id, a max distance
     * allowed by geofencing availability, and a valid home location to centre on.
     */
    private val _taskMaxDistanceFlow = MutableStateFlow<TaskMaxDistanceModel?>(null)
    val taskMaxDistanceFlow: StateFlow<TaskMaxDistanceModel?> = _taskMaxDistanceFlow.asStateFlow()

    /**
     * An initializer on a property with a custom setter writes the backing field directly. The
     * setter, which touches the flow declared below, therefore runs only on later assignments.
     */
    var isLoadingLayersToMap = false
        set(value) {
            field = value
            isLoadingLayersToMapLiveData.value = value
        }
    val isLoadingLayersToMapLiveData = MutableStateFlow(isLoadingLayersToMap)

    /**
     * Created on first use. It receives throttled aircraft locations and headings from
     * startListening and setInitLocation, and is stopped in stopListening.
     */
    val autoflyAircraftLocationProvider by lazy { AutoflyAircraftLocationProvider() }

    /**
     * Pairs the home location with isHomeMode. isHomeMode is the inverse of the provider's
     * geofence-active flag.
     */
    private val _homePointFlow = MutableStateFlow<HomePointModel?>(null)
    val homePointFlow: StateFlow<HomePointModel?> = _homePointFlow.asStateFlow()
    val homePoint get() = homePointFlow.value

    /**
     * The setter compares the old and new value before storing it, so the camera is asked to move
     * only when the point really changes. Writing the same point, or null over null, still updates
     * the flow but queues no request.
     */
    var windTurbinePoint: Point? = null
        private set(value) {
            val activateUpdateCamera = field != value
            field = value
            _windTurbinePointFlow.value = value
            if (activateUpdateCamera) updateCameraPosition(source = UpdateSource.WIND_TURBINE_LOCATION, priority = 2)
        }
    /**
     * Reads the property's initial null. The initializer above bypassed the setter, so this flow
     * exists before any setter call uses it.
     */
    private val _windTurbinePointFlow = MutableStateFlow<Point?>(windTurbinePoint)
    val windTurbinePointFlow: StateFlow<Point?> by lazy { _windTurbinePointFlow.asStateFlow() }

    private val _laserPointFlow = MutableStateFlow<Point?>(null)
    val laserPointFlow: StateFlow<Point?> by lazy { _laserPointFlow.asStateFlow() }

    /**
     * Written only with tryEmit and one spare buffer slot. A second ease-to event that arrives
     * while a slow collector still holds the first is not delivered.
     */
    internal val centerCameraEvent = MutableSharedFlow<EaseToModel>(extraBufferCapacity = 1)
    /**
     * Feeds the de-duplicating collector in startListening. Up to five requests can wait for that
     * collector before further tryEmit calls are refused.
     */
    private val cameraUpdateRequests = MutableSharedFlow<CameraUpdateRequest>(extraBufferCapacity = 5)
    private val _waypointsFlow = MutableStateFlow<List<WaypointAnnotationModel>?>(null)
    val waypointsFlow: StateFlow<List<WaypointAnnotationModel>?> = _waypointsFlow.asStateFlow()

    val waypointPoints get() = waypointsFlow.value

    private val _flightPathFlow = MutableStateFlow<FlightPathAnnotationModel?>(null)
    val flightPathFlow: StateFlow<FlightPathAnnotationModel?> = _flightPathFlow.asStateFlow()

    val flightPathPoints get() = flightPathFlow.value?.points

    private val _mappingPolygonFlow by lazy { MutableStateFlow<MappingPolygonAnnotationModel?>(null) }
    val mappingPolygonFlow: StateFlow<MappingPolygonAnnotationModel?> by lazy { _mappingPolygonFlow.asStateFlow() }

    private val _mappingPathsFlow by lazy { MutableStateFlow<MappingPathsAnnotationModel?>(null) }
    val mappingPathsFlow: StateFlow<MappingPathsAnnotationModel?> by lazy { _mappingPathsFlow.asStateFlow() }


    /**
     * Starts as an empty list, while the distanceBetweenPoints property starts null. Collectors
     * see an empty list until the first distance computation runs.
     */
    private val _distanceBetweenPointsFlow by lazy { MutableStateFlow<List<DistanceModel>?>(listOf()) }
    val distanceBetweenPointsFlow: StateFlow<List<DistanceModel>?> by lazy { _distanceBetweenPointsFlow.asStateFlow() }

    private val _flightPathHistoryRoutesFlow by lazy { MutableStateFlow<FlightPathHistoryAnnotationModel?>(null) }
    val flightPathHistoryRoutesFlow: StateFlow<FlightPathHistoryAnnotationModel?>
        by lazy { _flightPathHistoryRoutesFlow.asStateFlow() }

    /**
     * Filled from mission history while no mission is started. It is cleared once the mission
     * status reports started, and again in stopListening.
     */
    private val _suggestedStartMissionCoordinateFlow = MutableStateFlow<WaypointAnnotationModel?>(null)
    val suggestedStartMissionCoordinateFlow: StateFlow<WaypointAnnotationModel?>
            = _suggestedStartMissionCoordinateFlow.asStateFlow()

    private val _suggestedStartMissionPointIndexFlow = MutableStateFlow<Int?>(null)
    val suggestedStartMissionPointIndexFlow: StateFlow<Int?> = _suggestedStartMissionPointIndexFlow.asStateFlow()

    val intelligentFlightStateFlow = autoflyMapDataProvider.intelligentFlightStateFlow
    val intelligentFlightState get() = autoflyMapDataProvider.intelligentFlightState
    /**
     * Holds the flown track as a list of segments. addLinePoint starts a new segment when
     * consecutive fixes are too far apart.
     */
    private val _pathPointsFlow = MutableStateFlow(DronePathAnnotationModel(emptyList()))
    val pathPointsFlow: StateFlow<DronePathAnnotationModel> = _pathPointsFlow.asStateFlow()

    var currentLaserPoint: Point? = null
        private set
    /**
     * When no location has been stored, the getter falls back to the provider's current aircraft
     * location. Only non-null writes queue a camera request, at priority 1.
     */
    var currentLocation: Point? = null
        get() = field ?: autoflyMapDataProvider.currentAircraftLocation?.toPoint()
        private set(value) {
            field = value
            if (value != null) updateCameraPosition(source = UpdateSource.LOCATION_UPDATE, priority = 1)
        }
    /**
     * The asset whose atlas layer was added for the selected task. handleSelectedTask removes it
     * before the next task's asset is added.
     */
    internal var currentFlightTaskAssetIdSelected: String? = null
    /**
     * Guards only the first group of subscriptions in startListening. stopListening resets it.
     */
    private var isListening = false
    /**
     * False until the first camera update in NORMAL state that has zoom points. While it is false,
     * that update forces the zoom to the auto-zoom maximum instead of leaving it unchanged.
     */
    private var initZoomOnDrone = false
    /**
     * Raised when a new mission or flight path is selected. It is consumed by
     * forceUpdateNextMissionPreviewOwn, so only the next mission preview forces the camera.
     */
    private var forceUpdateNextMissionPreview = false
    /**
     * Setting this rebuilds the polygon model with the current waypoint opacity. A null value
     * clears the flow.
     */
    var mappingPolygonPoints: List<List<Point>>? = null
        private set(value) {
            field = value
            _mappingPolygonFlow.value = value?.let { MappingPolygonAnnotationModel(it, currentWaypointsOpacity) }
        }
    var mappingPaths: List<List<Point>>? = null
        private set(value) {
            field = value
            _mappingPathsFlow.value = value?.let { MappingPathsAnnotationModel(it, currentWaypointsOpacity) }
        }
    /**
     * Mirrors history routes into the flow with the waypoint opacity, as the mapping setters do.
     */
    private var flightPathHistoryRoutes: List<List<Point>>? = null
        set(value) {
            field = value
            _flightPathHistoryRoutesFlow.value = value?.let { FlightPathHistoryAnnotationModel(it, currentWaypointsOpacity) }
        }

    var distanceBetweenPoints: List<DistanceModel>? = null
        private set(value) {
            field = value
            _distanceBetweenPointsFlow.value = value
        }
    /**
     * Home location paired with the last limit data. handleLimits only needs the second element,
     * and returns early while it is null.
     */
    private var rawAircraftLimitData: Pair<Point?, AircraftLimitData?>? = null
    private val _aircraftLimitDataFlow = MutableStateFlow<AircraftLimitAnnotationModel?>(null)
    val aircraftLimitDataFlow = _aircraftLimitDataFlow.asStateFlow()

    /**
     * The last request that actually moved the camera. Dropped requests never replace it, so the
     * 100 ms window is measured from the last request that was carried out.
     */
    private var lastProcessedRequest: CameraUpdateRequest? = null
    /**
     * When non-empty, this suppresses distance labels. When there are no waypoints, it also
     * supplies the camera's zoom points.
     */
    private var flightTaskContextAssetPoints: List<Point>? = null
    /**
     * Ticked on every location fix while flying. The collector throttles it to one limit check per
     * 500 ms.
     */
    private val _limitsCheckFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    private var updateCameraPositionJob: Job? = null
    private var updateDistancesJob: Job? = null
    /**
     * Starts at construction time. Non-forced camera updates within the first 500 ms are therefore
     * skipped by the delay check.
     */
    private var lastCenterCameraUpdateTime = System.currentTimeMillis()

    private val isFlightPathInProgress get() = autoflyMapDataProvider.flightPathState.inProgress

    /**
     * Read-and-clear. The first read after a selection returns true and resets the flag, and every
     * later read returns false until the flag is raised again.
     */
    private val forceUpdateNextMissionPreviewOwn: Boolean
        get() {
            val prev = forceUpdateNextMissionPreview
            forceUpdateNextMissionPreview = false
            return prev
        }

    /**
     * Builds the window the camera follows during a mission: the previous, target and next
     * waypoints. When the target index is 0, there is no previous waypoint, so the aircraft's
     * current location is inserted after the first waypoint. For example, target 3 gives waypoints
     * 2, 3 and 4. Any exception during the lookups ends the building and returns the points
     * gathered so far. Missing waypoints or a missing target index give an empty list.
     */
    private val prevCurrentNextMissionPoints: MutableList<Point>
        get() {
            val points = mutableListOf<Point>()
            try {
                val waypoints = waypointPoints
                val currentWaypointIndex = targetWaypointIndex
                if (waypoints == null || currentWaypointIndex == null) return points
                if (currentWaypointIndex > 0) {
                    points.addAll(
                        listOf(
                            waypoints[currentWaypointIndex - 1].coordinate.toPoint(),
                            waypoints[currentWaypointIndex].coordinate.toPoint(),
                        )
                    )
                } else {
                    // add first point
                    points.add(waypoints[currentWaypointIndex].coordinate.toPoint())
                    // add current location of aircraft as intermediate point
                    currentLocation?.let(points::add)
                }
                if (currentWaypointIndex <= waypoints.lastIndex) {
                    points.add(waypoints[currentWaypointIndex + 1].coordinate.toPoint())
                }
            } catch (e: Throwable) {
                // do nothing
            }
            return points
        }

    /**
     * Same window as above, but over the manual flight path, indexed by the provider's flight-path
     * target. Without a target index, the whole path is returned so the camera fits all of it.
     * Exceptions return the partial list.
     */
    private val prevCurrentNextFlightPathPoints: MutableList<Point>
        get() {
            val points = mutableListOf<Point>()
            val flightPath = flightPathPoints ?: return points
            val currentFlightPathIndex = autoflyMapDataProvider.currentTargetFlightPathIndexFlow.value
            if (currentFlightPathIndex != null) {
                try {
                    if (currentFlightPathIndex > 0) {
                        points.addAll(
                            listOf(
                                flightPath[currentFlightPathIndex - 1],
                                flightPath[currentFlightPathIndex],
                            )
                        )
                    } else {
                        // add first point
                        points.add(flightPath[currentFlightPathIndex])
                        // add current location of aircraft as intermediate point
                        currentLocation?.let(points::add)
                    }
                    if (currentFlightPathIndex <= flightPath.lastIndex) {
                        points.add(flightPath[currentFlightPathIndex + 1])
                    }
                } catch (e: Throwable) {
                    // do nothing
                }
            } else {
                points.addAll(flightPath)
            }
            return points
        }

    /**
     * Only the NORMAL state centres on the aircraft. Mission and full-screen views pass null and
     * rely on fitting the points.
     */
    private val centerZoomPoint
        get() = when (uiState) {
            UIState.NORMAL -> currentLocation
            else -> null
        }

    val uiState get() = autoflyMapDataProvider.uiState.state

    val uiStateFlow: Flow<AutoflyUIState> get() = autoflyMapDataProvider.uiStateFlow

    /**
     * Light styles get the light marker image and every other style gets the dark one. A style
     * outside LIGHT_STYLES counts as dark.
     */
    val currentCustomLayerMarkerId: String
        get() = if (mapStyle in LIGHT_STYLES) "LIGHT_MARKER_IMAGE_ID" else "DARK_MARKER_IMAGE_ID"

    /**
     * Multipliers from 0 to 1 produced by applyStreetViewOpacities. Setters and builders read them
     * when they create new models, so later models keep the current street-view settings.
     */
    private var currentWaypointsOpacity: Float = 1f
    private var currentDronePathOpacity: Float = 1f
    private var currentAtlasAssetsOpacity: Float = 1f
    private var currentMaxDistanceLimitOpacity: Float = 1f
    private var currentSinglePointsOpacity: Float = 1f

    private val _atlasOpacityFlow = MutableStateFlow(1f)
    val atlasOpacityFlow: StateFlow<Float> = _atlasOpacityFlow.asStateFlow()
    
    private val _singleMarkersOpacityFlow = MutableStateFlow(1f)
    val singleMarkersOpacityFlow: StateFlow<Float> = _singleMarkersOpacityFlow.asStateFlow()
    
    /**
     * Both events carry layer ids and are sent with tryEmit into a single spare slot. A second
     * event sent before the collector catches up is not delivered.
     */
    private val _addAtlasLayerEventFlow = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    val addAtlasLayerEventFlow = _addAtlasLayerEventFlow.asSharedFlow()
    private val _removeAtlasLayerEventFlow = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    val removeAtlasLayerEventFlow = _removeAtlasLayerEventFlow.asSharedFlow()

    /**
     * Buffers up to ten loaded layers, because getAtlasLayerData may finish for several assets in
     * quick succession. emit suspends when the buffer is full.
     */
    private val _atlasLayerDataReadyFlow = MutableSharedFlow<Pair<String, List<AtlasLayerMapData>>>(extraBufferCapacity = 10)
    val atlasLayerDataReadyFlow = _atlasLayerDataReadyFlow.asSharedFlow()

    /**
     * Ids the map has been asked to show. onAtlasLayersToggled uses it to decide whether an add
     * event is needed, and stopListening removes every id in it.
     */
    val addedAtlasLayersIds = mutableSetOf<String>()

    var suggestedStartMissionPointIndex: Int? = null
        set(value) {
            field = value
            _suggestedStartMissionPointIndexFlow.value = field
        }
    var suggestedStartMissionCoordinate: WaypointAnnotationModel? = null
        private set(value) {
            field = value
            _suggestedStartMissionCoordinateFlow.value = field
        }

    val targetWaypointIndexFlow get() = autoflyMapDataProvider.currentTargetWaypointIndexFlow
    private val targetWaypointIndex get() = autoflyMapDataProvider.currentTargetWaypointIndex

    val gimbalHeading get() = autoflyMapDataProvider.aircraftGimbalHeadingFlow.value

    /**
     * Zero until a mission is started. Waypoint numbering therefore starts at 1 in previews and
     * shifts only once the provider reports a start index.
     */
    val startFromIndex get() = if (isMissionStarted()) autoflyMapDataProvider.missionStartedFromIndex else 0

    /**
     * True only for a started mission launched from its last location. In that case waypoint 0 is
     * the recovered coordinate and is labelled "S".
     */
    val isMissionStartedFromCoordinate: Boolean
        get() = autoflyMapDataProvider.missionStartedOption is MissionStartOption.FromLastLocation && isMissionStarted()

    fun isMissionStarted() = autoflyMapDataProvider.currentMissionStatus.isStarted

    fun isMissionPaused() = autoflyMapDataProvider.currentMissionStatus.isPaused

    fun onZoomDefaultClick() {
        autoZoomUseCase.onZoomDefaultClick()
    }

    fun onUserInteractionUpdate(isActive: Boolean) {
        autoZoomUseCase.onUserInteractionUpdate(isActive)
    }

    /**
     * Subscriptions in the first block are made once per listening session. The block after it,
     * from mission history to street-view state, runs on every call. Every collector catches and
     * ignores errors, so one failing flow ends only its own subscription.
     */
    fun startListening() {
        if (!isListening) {
            isListening = true
            autoflyMapDataProvider.aircraftHeadingFlow
                .onEach {
                    if (it != null)
                        autoflyAircraftLocationProvider.updateBearing(it)
                }
                .catch { }
                .launchIn(defaultCoroutineScope)
            // Copies the existing home model so isHomeMode is kept, or creates one from the
            // geofence flag on first emission. The max-distance circle and the limit circle are
            // both centred on home, so both are recomputed on every change, including a null
            // location.
            autoflyMapDataProvider.homePointLocationFlow
                .onEach {
                    _homePointFlow.value = _homePointFlow.value?.copy(location = it?.toPoint())
                        ?: HomePointModel(
                            it?.toPoint(),
                            !autoflyMapDataProvider.isActiveGeofence.value
                        )
                    if (it != null)
                        updateCameraPosition(source = UpdateSource.HOME_LOCATION_UPDATE, priority = 0)
                    updateTaskMaxDistance()    // updating if home point changed
                    updateAircraftLimitFlow()
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // Only updates an existing home model. Geofence changes that arrive before the first
            // home emission are picked up when that model is created.
            autoflyMapDataProvider.isActiveGeofence
                .onEach { isActiveGeofence ->
                    _homePointFlow.value = _homePointFlow.value?.copy(isHomeMode = !isActiveGeofence)
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // Stores the new limit data with the current home location, then rebuilds the limit
            // circle. updateAircraftLimitFlow reads the provider's value again instead of using
            // newValue.
            autoflyMapDataProvider.aircraftLimitData
                .onEach { newValue ->
                    rawAircraftLimitData = (homePoint?.location to newValue)
                    updateAircraftLimitFlow()
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // Throttled to 200 ms. The stored location drives the camera and the location provider
            // in every state. Path points and limit checks are recorded only while the provider
            // reports flying.
            autoflyMapDataProvider.aircraftLocationFlow
                .throttleLatest(200)
                .onEach {
                    currentLocation = it?.toPoint()
                    currentLocation?.let {
                        autoflyAircraftLocationProvider.updateLocation(it)
                    }
                    if (autoflyMapDataProvider.isFlying) {
                        it?.toPoint()?.let(::addLinePoint)
                        _limitsCheckFlow.tryEmit(Unit)
                    }
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            _limitsCheckFlow
                .throttleLatest(500)
                .onEach {
                    handleLimits()
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            autoflyMapDataProvider.laserPointLocationFlow
                .onEach {
                    currentLaserPoint = it?.let { laserPoint -> Point.fromLngLat(laserPoint.longitude, laserPoint.latitude) }
                    _laserPointFlow.value = currentLaserPoint
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // The ground station location itself is not stored. Each emission only asks for a
            // camera refit at priority 3.
            autoflyMapDataProvider.gcsLocationFlow
                .onEach { updateCameraPosition(source = UpdateSource.LOCATION_UPDATE, priority = 3) }
                .catch { }
                .launchIn(defaultCoroutineScope)

            autoflyMapDataProvider.currentMissionPreviewFlow
                .onEach { handleMissionPreview(it) }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // Raising the force flag makes the next mission preview move the camera even without
            // auto zoom. Clearing the selection removes waypoints and mapping shapes. It forces a
            // refit only when a flight path remains to show.
            autoflyMapDataProvider.newMissionSelectedFlow
                .onEach { mission ->
                    forceUpdateNextMissionPreview = true
                    if (mission == null) {
                        _waypointsFlow.value = null
                        mappingPolygonPoints = null
                        mappingPaths = null
                        if (!flightPathPoints.isNullOrEmpty()) {
                            updateCameraPosition(true, UpdateSource.MISSION_PREVIEW, 5)
                        }
                    }
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // Runs on the IO scope, unlike most collectors here, so task changes are handled off
            // the default scope.
            autoflyMapDataProvider.currentFlightTaskFlow
                .onEach { task -> handleSelectedTask(task) }
                .catch { }
                .launchIn(ioCoroutineScope)

            // Geofencing availability gates both the task geojson and the max distance. Both are
            // recomputed from the current task on each change.
            userConfigManager.geofencingFeatureAvailableFlow
                .onEach {
                    updateTaskGeoJson(autoflyMapDataProvider.currentFlightTask)
                    updateTaskMaxDistance()
                }
                .catch { }
                .launchIn(ioCoroutineScope)

            // A flight-path state change can both switch the selected path and start or stop its
            // progress. The path is refreshed first, and then the geofence active flag is
            // refreshed.
            autoflyMapDataProvider.flightPathStateFlow
                .onEach {
                    onFlightPathSelected(it.selectedFlightPath)
                    updateGeofenceActiveState()
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            autoflyMapDataProvider.flightPathHistoriesFlow
                .onEach {
                    flightPathHistoryRoutes = it?.map {
                        it.route.map { location -> location.toPoint() }
                    }
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // Auto-zoom camera events enter the same de-duplication queue at priority 5, the
            // highest value used here.
            autoZoomUseCase.eventFlow
                .onEach {
                    when (it) {
                        is AutoZoomEvent.UpdateCamera -> updateCameraPosition(
                            it.force, UpdateSource.MANUAL_REQUEST, 5
                        )
                    }
                }
                .catch { }
                .launchIn(defaultCoroutineScope)

            // Started only after this manager has subscribed to the use case's events, and only
            // within the guarded block.
            autoZoomUseCase.initListeners()

            // Drops a request that comes less than 100 ms after the last processed one, has no
            // higher priority and is not forced. For example, a location update at priority 1 at
            // t=1000 is processed. A home update at priority 0 at t=1050 is then dropped, while a
            // mission preview at priority 5 at t=1050 goes through.
            cameraUpdateRequests
                .onEach { request ->
                    lastProcessedRequest?.let { lastRequest ->
                        val timestampDiff = request.timestamp - lastRequest.timestamp
                        if (timestampDiff < 100 &&
                            request.priority <= lastRequest.priority &&
                            !request.forceUpdate
                        ) {
                            return@onEach
                        }
                    }
                    lastProcessedRequest = request
                    actuallyUpdateCameraPosition(request.forceUpdate)
                }
                .catch { }
                .launchIn(defaultCoroutineScope)
        }
        // Only while no mission runs, builds an "S" marker at the stopped location, using the
        // heading and altitude of the waypoint it stopped at, or 0 when that waypoint is unknown.
        // The index is stored even when no location is known, and toWaypointModels uses it to mark
        // that waypoint as a suggested start.
        autoflyMapDataProvider.missionHistoryFlow
            .onEach {
                if (!isMissionStarted()) {
                    val index = it?.stoppedAtWaypoint
                    val stoppedLocation = it?.stoppedLocation
                    val waypoint = if (index != null)
                        autoflyMapDataProvider.currentMissionStatus.selectedMission?.route?.getOrNull(index)
                    else null
                    suggestedStartMissionCoordinate = if (stoppedLocation != null) {
                        WaypointAnnotationModel(
                            coordinate = stoppedLocation,
                            heading = waypoint?.parsedHeading ?: 0,
                            altitude = waypoint?.altitude ?: 0f,
                            indexText = "S"
                        )
                    } else {
                        null
                    }
                    suggestedStartMissionPointIndex = index
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
        // A started mission drops the suggestion. The preview is rebuilt on every status change so
        // that waypoint types and numbering follow the started state and start index.
        autoflyMapDataProvider.currentMissionStatusFlow
            .onEach {
                if (it.isStarted) {
                    suggestedStartMissionCoordinate = null
                    suggestedStartMissionPointIndex = null
                }
                handleMissionPreview(autoflyMapDataProvider.currentMissionPreview)
                updateGeofenceActiveState()
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
        // Retypes the existing waypoints without rebuilding them. The target index becomes TARGET,
        // lower indices become PASSED and the rest become NORMAL. A null target marks none as
        // target or passed, because no index is below 0.
        targetWaypointIndexFlow
            .onEach { currentTargetIndex ->
                _waypointsFlow.value = waypointPoints?.mapIndexed { index, waypoint ->
                    waypoint.copy(
                        type = when {
                            currentTargetIndex == index -> WaypointType.TARGET
                            index < (currentTargetIndex ?: 0) -> WaypointType.PASSED
                            else -> WaypointType.NORMAL
                        }
                    )
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
        // Only the labels depend on the unit system, so the distances are recomputed whenever it
        // changes.
        userConfigManager.isMetricSystemFlow
            .onEach {
                updateDistanceBetweenPoints()
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
        // A custom layer reported by the custom layer manager is treated as an atlas layer turned
        // visible, so it is tracked and added like one.
        customLayerManager.customLayerAddedFlow
            .onEach { markerId ->
                onAtlasLayerToggled(markerId, true)
            }
            .catch { }
            .launchIn(defaultCoroutineScope)

        // Compares only the street-view settings, so other UI state changes do not rewrite every
        // layer's opacity.
        autoflyMapDataProvider.uiStateFlow
            .distinctUntilChanged { old, new -> old.screenUIState.streetViewState == new.screenUIState.streetViewState }
            .onEach { state ->
                applyStreetViewOpacities(state.screenUIState.streetViewState)
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * Recomputes each layer group's opacity and then copies it into every model already published,
     * so existing layers change without being rebuilt. Waypoints, the manual path, mapping shapes,
     * distance labels and history routes all share the waypoint opacity.
     */
    private fun applyStreetViewOpacities(settings: StreetViewUISettings) {
        val on = settings.isStreetViewOn == true
        currentWaypointsOpacity = layerOpacity(on, settings.showWaypoints, settings.waypointsOpacity, 100)
        currentDronePathOpacity = layerOpacity(on, settings.showDronePath, settings.dronePathOpacity, 100)
        currentAtlasAssetsOpacity = layerOpacity(on, settings.showAtlasAssets, settings.atlasAssetsOpacity, 100)
        currentMaxDistanceLimitOpacity = layerOpacity(on, settings.showMaxDistanceLimit, settings.maxDistanceLimitOpacity, 50)
        currentSinglePointsOpacity = layerOpacity(on, settings.showSinglePoints, settings.singlePointsOpacity, 100)

        _waypointsFlow.value = _waypointsFlow.value?.map { it.copy(opacity = currentWaypointsOpacity) }
        _flightPathFlow.value = _flightPathFlow.value?.copy(opacity = currentWaypointsOpacity)
        _mappingPolygonFlow.value = _mappingPolygonFlow.value?.copy(opacity = currentWaypointsOpacity)
        _mappingPathsFlow.value = _mappingPathsFlow.value?.copy(opacity = currentWaypointsOpacity)
        _distanceBetweenPointsFlow.value = _distanceBetweenPointsFlow.value?.map { it.copy(opacity = currentWaypointsOpacity) }
        _flightPathHistoryRoutesFlow.value = _flightPathHistoryRoutesFlow.value?.copy(opacity = currentWaypointsOpacity)
        _pathPointsFlow.value = _pathPointsFlow.value.copy(opacity = currentDronePathOpacity)
        _aircraftLimitDataFlow.value = _aircraftLimitDataFlow.value?.copy(opacity = currentMaxDistanceLimitOpacity)
        _atlasOpacityFlow.value = currentAtlasAssetsOpacity
        _singleMarkersOpacityFlow.value = currentSinglePointsOpacity
    }

    /**
     * With street view off, every layer is fully opaque. With it on, an enabled layer uses its
     * saved percentage, or the default when nothing is saved, and a disabled or unknown layer is
     * hidden. For example, an enabled layer with no saved value and a default of 50 gives 0.5.
     */
    private fun layerOpacity(streetView: Boolean, enabled: Boolean?, savedPercent: Int?, defaultPercent: Int): Float =
        when {
            !streetView -> 1f
            enabled == true -> (savedPercent ?: defaultPercent) / 100f
            else -> 0f
        }

    /**
     * The circle gets a centre only when the distance limit is enabled, so with the limit disabled
     * the map gets a model with a null centre. The radius falls back to 0 when no limit is known.
     * A model is always emitted, even without a home point.
     */
    private fun updateAircraftLimitFlow() {
        val homePoint = homePoint
        val aircraftLimitData = autoflyMapDataProvider.aircraftLimitData.value
        rawAircraftLimitData = homePoint?.location to aircraftLimitData
        val center = if (
            rawAircraftLimitData?.second?.distanceLimitEnabled == true
        ) homePoint?.location else null
        _aircraftLimitDataFlow.value = AircraftLimitAnnotationModel(
            homePoint = center,
            radiusInMeters = aircraftLimitData?.distanceLimit?.toDouble() ?: 0.0,
            opacity = currentMaxDistanceLimitOpacity,
        )
    }

    /**
     * The flags are reset so the next startListening subscribes again and zooms on the drone anew.
     * The remove event lists every added atlas layer before the set is cleared.
     */
    fun stopListening() {
            initZoomOnDrone = false
            isListening = false
            currentLaserPoint = null
            autoflyAircraftLocationProvider.onStop()
            autoZoomUseCase.destroyListeners()
            _removeAtlasLayerEventFlow.tryEmit(addedAtlasLayersIds.toList())
            addedAtlasLayersIds.clear()
            suggestedStartMissionPointIndex = null
            suggestedStartMissionCoordinate = null
            cancelScopes()
    }

    /**
     * Moves to the next style and wraps from the last style to the first. A style not in STYLES
     * gives an index of -1, which selects the first style.
     */
    fun setNextMapStyle() {
        val styles = STYLES
        val currentIndex = styles.indexOf(mapStyle)
        _mapStyleFlow.value = if (currentIndex == (styles.size - 1)) {
            styles.first()
        } else {
            styles[currentIndex + 1]
        }
    }

    fun onAtlasLayerToggled(layerId: String, isVisible: Boolean) {
        onAtlasLayersToggled(listOf(layerId), isVisible)
    }

    fun onAtlasLayerToggled(layer: AtlasAssetDTO, isVisible: Boolean) {
        onAtlasLayerToggled(layer.id, isVisible)
    }

    fun onAtlasLayerToggled(layer: AtlasModel, isVisible: Boolean) {
        val layerIds = layer.assets.map { it.atlasAssetDTO.id }
        onAtlasLayersToggled(layerIds, isVisible)
    }

    /**
     * An add event is sent only if at least one id is new, but it carries the whole input list. A
     * hide always sends a remove event, even for ids that were never added.
     */
    fun onAtlasLayersToggled(layerIds: List<String>, isVisible: Boolean) {
        if (isVisible) {
            val filtered = layerIds.filter { it !in addedAtlasLayersIds }
            if (filtered.isNotEmpty()) {
                _addAtlasLayerEventFlow.tryEmit(layerIds)
            }
            addedAtlasLayersIds.addAll(layerIds)
        } else {
            _removeAtlasLayerEventFlow.tryEmit(layerIds)
            addedAtlasLayersIds.removeAll(layerIds.toSet())
        }
    }

    /**
     * Only manual flight requests draw a path. Any other task type, or null, clears it. A wind
     * turbine point is taken from the task location for inspection tasks, and its setter may move
     * the camera. The camera is forced onto the path only when one exists.
     */
    private fun onFlightPathSelected(task: FlightTask? = null) {
        forceUpdateNextMissionPreview = true
        _flightPathFlow.value = if (task?.type == TaskType.FLIGHT_REQUEST_MANUAL) {
            task.mission?.missionRoute?.map { it.toPoint() }
                ?.let { FlightPathAnnotationModel(it, currentWaypointsOpacity) }
        } else {
            null
        }
        windTurbinePoint = task?.let {
            if (task.isWindTurbineInspection) task.getTaskLocation()?.toPoint()
            else null
        }
        updateDistanceBetweenPoints()
        if (flightPathPoints != null) {
            updateCameraPosition(true, UpdateSource.FLIGHT_PATH, 5)
        }
    }

    /**
     * Appends a track fix. The two constants set the thresholds in the units returned by
     * distanceTo. For example, a fix 0.3 from the last point is skipped, one 4 away is appended,
     * and one 25 away starts a new segment. An empty last segment is replaced by a segment holding
     * only the new point.
     */
    private fun addLinePoint(point: Point) {
        val lastSegment = pathPointsFlow.value.segments.lastOrNull()
        val lastPoint = lastSegment?.lastOrNull()
        when {
            lastSegment == null -> { // create new segment
                _pathPointsFlow.value = pathPointsFlow.value.copy(
                    segments = listOf(listOf(point)),
                )
            }

            lastPoint == null -> { // assign new segment without latest point
                _pathPointsFlow.value = pathPointsFlow.value.copy(
                    segments = pathPointsFlow.value.segments.toMutableList().apply {
                        set(lastIndex, listOf(point))
                    },
                )
            }

            point.distanceTo(lastPoint) < PATH_MIN_DISTANCE_BETWEEN_POINTS -> {} // skip
            point.distanceTo(lastPoint) in (PATH_MIN_DISTANCE_BETWEEN_POINTS..PATH_MAX_DISTANCE_BETWEEN_POINTS) -> {
                _pathPointsFlow.value = pathPointsFlow.value.copy(
                    segments = pathPointsFlow.value.segments.toMutableList().apply {
                        set(lastIndex, last() + point)
                    },
                )
            }

            point.distanceTo(lastPoint) > PATH_MAX_DISTANCE_BETWEEN_POINTS -> { // create new segment
                _pathPointsFlow.value = pathPointsFlow.value.copy(
                    segments = pathPointsFlow.value.segments + listOf(listOf(point)),
                )
            }
        }
    }

    /**
     * Removes the previous task's asset layer before adding the new one, so at most one task asset
     * layer is requested at a time. Without an asset, the context asset points are cleared, which
     * also forces a camera update.
     */
    private fun handleSelectedTask(task: FlightTask? = null) {
        currentFlightTaskAssetIdSelected?.let {
            _removeAtlasLayerEventFlow.tryEmit(listOf(it))
        }
        currentFlightTaskAssetIdSelected = task?.context?.asset?.id
        if (currentFlightTaskAssetIdSelected == null) {
            updateFlightTaskContextAssetPoints(emptyList())
        }
        currentFlightTaskAssetIdSelected?.let {
            _addAtlasLayerEventFlow.tryEmit(listOf(it))
        }
        // Update geoJson and maxDistance
        updateTaskGeoJson(task)
        updateTaskMaxDistance()
    }

    /**
     * Yields null when there is no task, no geojson, or geofencing is unavailable. A rebuilt model
     * always starts inactive.
     */
    private fun updateTaskGeoJson(task: FlightTask?) {
        val geojson = task?.context?.geojson?.takeIf { userConfigManager.geofencingFeatureAvailable }
        _taskGeoJsonFlow.value = task?.let { geojson?.let {
            TaskGeoJson(task.id, isActive = false, geoJson = it) } }
    }

    /**
     * A manual task is active while its flight path is in progress. Any other task is active while
     * its mission is started. The flag is written only when the published geojson belongs to the
     * current task.
     */
    private fun updateGeofenceActiveState() {
        val task = autoflyMapDataProvider.currentFlightTask ?: return
        val isActiveState = when {
            task.isManual -> autoflyMapDataProvider.flightPathState.inProgress
            else -> autoflyMapDataProvider.currentMissionStatus.isStarted
        }
        if (taskGeoJson?.id == task.id) {
            _taskGeoJsonFlow.value = _taskGeoJsonFlow.value?.copy(isActive = isActiveState)
        }
    }

    /**
     * The home location is converted and validated, so an invalid home removes the circle even
     * when the task has a max distance.
     */
    private fun updateTaskMaxDistance() {
        val taskId = autoflyMapDataProvider.currentFlightTask?.id
        val maxDistance = autoflyMapDataProvider.currentFlightTask?.context?.maxDistance
            ?.takeIf { userConfigManager.geofencingFeatureAvailable }
        val center = homePoint?.location?.toAutoflyLocation2D()?.takeIf { it.isLocationCorrect() }
        _taskMaxDistanceFlow.value = when {
            taskId != null && maxDistance != null && center?.isLocationCorrect() == true ->
                TaskMaxDistanceModel(taskId, maxDistance, center)

            else -> null
        }
    }

    /**
     * Seeds the location provider with whatever location and heading are already known, without
     * waiting for the next flow emission.
     */
    fun setInitLocation() {
        currentLocation?.let {
            autoflyAircraftLocationProvider.updateLocation(it)
        }
        autoflyMapDataProvider.currentAircraftHeading360?.let {
            autoflyAircraftLocationProvider.updateBearing(it)
        }
    }

    /**
     * A null preview clears all mission shapes and distances, with no camera move. A mapping
     * mission draws two polygons: the closed survey polygon, and the convex hull of the survey
     * polygons plus that boundary. It also draws one path per wayline folder. Any other mission
     * draws waypoints. Both cases refresh distances and ask for a camera move, forced only once
     * after a new selection.
     */
    private fun handleMissionPreview(missionPreview: Mission? = null) {
        if (missionPreview == null) {
            _waypointsFlow.value = null
            mappingPolygonPoints = null
            mappingPaths = null
            updateDistanceBetweenPoints()
            return
        }
        if (missionPreview.missionType?.isMapping() == true) {
            _waypointsFlow.value = null
            val sampledPoints = missionPreview.surveySettings?.polygon
                ?.coordinatesClosed?.map { it.toPoint() } ?: emptyList()
            val mappingPoints =
                missionPreview.surveyPolygons()?.toMutableList()?.apply {
                    addAll(missionPreview.surveySettings?.polygon?.coordinatesClosed ?: emptyList())
                }?.let { list ->
                    with(ConcaveHullUtil) { list.convexHull() }.map { it.toPoint() }
                } ?: emptyList()
            mappingPolygonPoints = listOf(sampledPoints, mappingPoints)
            mappingPaths = missionPreview.waylineFolders?.map {
                it.route?.map { it.toPoint() } ?: emptyList()
            }
        } else {
            _waypointsFlow.value = missionPreview.missionRoute?.toWaypointModels()
            mappingPolygonPoints = null
            mappingPaths = null
        }
        updateDistanceBetweenPoints()
        updateCameraPosition(forceUpdateNextMissionPreviewOwn, UpdateSource.MISSION_PREVIEW, 5)
    }

    /**
     * Cancels any pending update so only the latest one runs. Nothing moves while custom markers
     * are added manually. Without force, the camera moves only when auto zoom is on, or in NORMAL
     * state without user interaction, and then only 500 ms after the last move. In MISSIONS state
     * an empty point list sends no event, so the camera is not moved to nothing.
     */
    private fun actuallyUpdateCameraPosition(forceUpdate: Boolean = false) {
        updateCameraPositionJob.cancelCoroutine()
        updateCameraPositionJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) handler@{
            if (customLayerManager.mode == AddMode.Manual) return@handler
            autoZoomUseCase.enableAutoZoomIfNeeded(forceUpdate)
            val enoughDelay = System.currentTimeMillis() - lastCenterCameraUpdateTime >= 500
            val flightWithoutFocus = uiState == UIState.NORMAL && !autoZoomUseCase.isUserInteractionActive
            // without force, update only when auto zoom or unfocused flight applies and enough time has passed
            if (!forceUpdate && (!autoZoomUseCase.isAutoZoomEnable && !flightWithoutFocus || !enoughDelay)) {
                return@handler
            }
            val zoomPoints = supervisorScope {
                runCatching { getZoomPoints() }.getOrNull()
            }.orEmpty()
            if (uiState != UIState.MISSIONS || (uiState == UIState.MISSIONS && zoomPoints.isNotEmpty())) {
                lastCenterCameraUpdateTime = System.currentTimeMillis()
                centerCameraEvent.tryEmit(
                    EaseToModel(
                        points = zoomPoints,
                        zoom = when {
                            uiState == UIState.NORMAL && zoomPoints.isNotEmpty() && !initZoomOnDrone ->
                                autoZoomUseCase.maxMapZoom
                            else -> null
                        },
                        maxZoom = autoZoomUseCase.maxMapZoom,
                        centerOnPoint = centerZoomPoint,
                    ),
                )
                if (!initZoomOnDrone) {
                    initZoomOnDrone = uiState == UIState.NORMAL && zoomPoints.isNotEmpty()
                }
            }
        }
    }

    /**
     * Only queues a timestamped request. The collector in startListening decides whether it is
     * carried out, so a higher priority lets a request through a burst of others.
     */
    private fun updateCameraPosition(
        forceUpdate: Boolean = false,
        source: UpdateSource = UpdateSource.MANUAL_REQUEST,
        priority: Int,
    ) {
        cameraUpdateRequests.tryEmit(
            CameraUpdateRequest(
                source = source,
                timestamp = System.currentTimeMillis(),
                forceUpdate = forceUpdate,
                priority = priority
            )
        )
    }

    /**
     * Chooses the points to fit. NORMAL uses the aircraft, and full screen uses none. A started
     * mission uses its three-point window. A running flight path uses the turbine and path window,
     * or all waypoints when a mission is loaded. Otherwise it fits every preview shape, and uses
     * task asset points only when there are no waypoints. Points with NaN or out-of-range
     * coordinates are removed before returning.
     */
    internal suspend fun getZoomPoints(): List<Point> = withContext(Dispatchers.Default) {
        val latitudes = -90.0..90.0
        val longitudes = -180.0..180.0
        val pointsForZoom = mutableListOf<Point>()
        when (uiState) {
            UIState.NORMAL -> currentLocation?.let(pointsForZoom::add)

            UIState.MISSIONS -> when {
                isMissionStarted() -> {
                    val currentPoints = prevCurrentNextMissionPoints
                    pointsForZoom.addAll(currentPoints)
                }

                isFlightPathInProgress && waypointPoints.isNullOrEmpty() -> {
                    windTurbinePoint?.let(pointsForZoom::add)
                    val currentPoints = prevCurrentNextFlightPathPoints
                    pointsForZoom.addAll(currentPoints)
                }
                isFlightPathInProgress && !waypointPoints.isNullOrEmpty() -> {
                    waypointPoints?.map { it.coordinate.toPoint() }?.let(pointsForZoom::addAll)
                }
                else -> {
                    windTurbinePoint?.let(pointsForZoom::add)
                    if (waypointPoints.isNullOrEmpty()) {
                        flightTaskContextAssetPoints?.let(pointsForZoom::addAll)
                    }
                    waypointPoints?.map { it.coordinate.toPoint() }?.let(pointsForZoom::addAll)
                    mappingPolygonPoints?.flatten()?.let(pointsForZoom::addAll)
                    mappingPaths?.flatten()?.let(pointsForZoom::addAll)
                    flightPathPoints?.let(pointsForZoom::addAll)
                }
            }

            UIState.MAP_FULLSCREEN -> {}
        }
        pointsForZoom.filter {
            !it.latitude().isNaN() && !it.longitude().isNaN()
                    && it.latitude() in latitudes && it.longitude() in longitudes
        }
    }

    fun getPreviewWaypointByIndex(index: Int): MissionPoint? =
        autoflyMapDataProvider.currentMissionPreview?.missionRoute?.getOrNull(index)

    /**
     * The upper bound is the route's last index minus one, so the last waypoint can never be the
     * start. For example, five waypoints allow indices 0 to 3. Without a preview the bound is 0,
     * and an exception while reading the route gives false.
     */
    fun canBeStartPoint(index: Int): Boolean {
        val size = try {
            autoflyMapDataProvider.currentMissionPreview?.missionRoute?.lastIndex ?: 1
        } catch (e: Exception) {
            return false
        } - 1
        return if (index < 0) false else index <= size
    }

    fun setStartPointIndex(index: Int) = autoflyMapDataProvider.setStartMissionWaypoint(index)

    fun restartFromIndex(index: Int) = autoflyMapDataProvider.restartFromIndex(index)

    /**
     * An out-of-range location is skipped and the result is still a success. The result is a
     * failure only when building or sending the location throws.
     */
    fun setHomePoint(point: Point): Result<Unit> = runCatching {
        val location2D = AutoflyLocationCoordinate2D(point.latitude(), point.longitude())
            .takeIf { it.isLocationCorrect() }
        location2D?.let(autoflyMapDataProvider::setHomePoint)
    }

    /**
     * Cancels the previous computation so only the newest one writes. Task asset points suppress
     * the labels. Otherwise the first non-empty source among waypoints, mapping paths and the
     * flight path is used. Each consecutive pair gets a label at its midpoint, so n points give n
     * minus 1 labels, and fewer than two points give an empty list.
     */
    private fun updateDistanceBetweenPoints() {
        updateDistancesJob.cancelCoroutine()
        updateDistancesJob = null
        updateDistancesJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) handler@{
            val points = when {
                !flightTaskContextAssetPoints.isNullOrEmpty() -> null
                !waypointPoints.isNullOrEmpty() -> waypointPoints?.map { it.coordinate.toPoint() }
                !mappingPaths.isNullOrEmpty() -> mappingPaths?.flatten()
                !flightPathPoints.isNullOrEmpty() -> flightPathPoints
                else -> null
            } ?: return@handler run { distanceBetweenPoints = null }
            val isMetricSystem = userConfigManager.isMetricSystem
            distanceBetweenPoints = points.mapIndexedNotNull { index, point ->
                if (index != points.lastIndex) {
                    val nextPoint = points[index + 1]
                    val middlePoint = findMidpoint(
                        point.toAutoflyLocation2D(),
                        nextPoint.toAutoflyLocation2D(),
                    )
                    val distance = point.distanceTo(nextPoint)
                    DistanceModel(
                        coordinate = middlePoint,
                        distance = distance,
                        distanceFormatted = distance.metricCheckFormatted(isMetricSystem),
                        opacity = currentWaypointsOpacity,
                    )
                } else {
                    null
                }
            }
        }
    }

    /**
     * Type priority runs from suggested start, to start coordinate, to target, to passed, to
     * normal. The label is "S" for a started-from-coordinate first point, and otherwise the
     * shifted number from visibleNumberForWaypoint.
     */
    private fun List<MissionPoint>.toWaypointModels() = mapIndexed { index, point ->
        val hasSuggestedStart = suggestedStartMissionPointIndex != null && index == suggestedStartMissionPointIndex
        val isStartedFromCoordinate = isMissionStartedFromCoordinate && index == 0
        WaypointAnnotationModel(
            type = when {
                hasSuggestedStart -> WaypointType.SUGGESTED_START
                isStartedFromCoordinate -> WaypointType.START_COORDINATE
                targetWaypointIndex != null && targetWaypointIndex == index -> WaypointType.TARGET
                index < (targetWaypointIndex ?: 0) -> WaypointType.PASSED
                else -> WaypointType.NORMAL
            },
            coordinate = AutoflyLocationCoordinate2D(
                latitude = point.latitude,
                longitude = point.longitude,
            ),
            heading = point.parsedHeading,
            altitude = point.altitude,
            indexText = when {
                isStartedFromCoordinate -> "S"
                else -> (visibleNumberForWaypoint(index + 1)).toString()
            },
            opacity = currentWaypointsOpacity,
        )
    }

    /**
     * Shifts the 1-based number by the start index, and by one less when the mission started from
     * a coordinate, because point 0 is then the inserted "S" point. For example, a start index of
     * 3 makes the first point 4, or 3 when started from a coordinate.
     */
    fun visibleNumberForWaypoint(
        currentNumber: Int,
    ) = startFromIndex + (if (isMissionStartedFromCoordinate) -1 else 0) + currentNumber

    /**
     * Checks in order: distance reached, altitude reached, distance approaching, altitude
     * approaching. At most one alert is raised per check. Only the altitude alerts also show a
     * toast. A missing altitude counts as 0.
     */
    private fun handleLimits() {
        val rawData = rawAircraftLimitData ?: return
        val aircraftLimitData = rawData.second ?: return
        val homeDistance: Float = autoflyMapDataProvider.homeDistance.toFloat()
        val altitude = (autoflyMapDataProvider.currentAircraftLocation?.altitude ?: 0f)
        when {
            aircraftLimitData.checkAndMarkDistanceLimitReached(homeDistance) -> {
                audioUtil.playAudio(R.raw.reached_max_distance)
            }

            aircraftLimitData.checkAndMarkAltitudeLimitReached(altitude) -> {
                audioUtil.playAudio(R.raw.reached_max_altitude)
                autoflyMapDataProvider.showToast(R.string.aircraft_reached_max_altitude)
            }

            aircraftLimitData.checkAndMarkDistanceLimitApproaching(homeDistance) -> {
                audioUtil.playAudio(R.raw.approaching_max_distance)
            }

            aircraftLimitData.checkAndMarkAltitudeLimitApproaching(altitude) -> {
                audioUtil.playAudio(R.raw.approaching_max_altitude)
                autoflyMapDataProvider.showToast(R.string.aircraft_approaching_max_altitude)
            }
        }
    }

    /**
     * Every change forces a camera refit, including clearing to an empty list.
     */
    internal fun updateFlightTaskContextAssetPoints(points: List<Point>) {
        flightTaskContextAssetPoints = points
        updateCameraPosition(true, UpdateSource.TASK_MARKERS, 5)
    }

    /**
     * Any failure while loading yields null and emits nothing. Loaded data is returned unfiltered,
     * while the ready event carries the version trimmed to the radius.
     */
    suspend fun getAtlasLayerData(atlasAssetDtoId: String): List<AtlasLayerMapData>? =
        supervisorScope {
            runCatching { loadAtlasLayerMapData(this@AutoflyMapDataManager, atlasAssetDtoId) }.getOrNull()
        }?.also { data ->
            _atlasLayerDataReadyFlow.emit(atlasAssetDtoId to filterForStreetView(data))
        }

    /**
     * Filter atlas layer data for Street View mode.
     * Keeps only features within 10km of current location.
     */
    fun filterForStreetView(data: List<AtlasLayerMapData>): List<AtlasLayerMapData> {
        // Without a known location, the data is returned untouched. Items left with no features in
        // range are dropped.
        val location = currentLocation ?: return data
        return data.mapNotNull { item ->
            filterByRadius(item, location, radiusMeters = 10_000.0)
        }
    }

    /**
     * Point and shape layers keep only the features in range and return null when none remain, or
     * when they have no features. Ortho layers pass through unchanged.
     */
    private fun filterByRadius(
        item: AtlasLayerMapData,
        center: Point,
        radiusMeters: Double,
    ): AtlasLayerMapData? {
        return when (item) {
        is AtlasLayerMapData.PointsData -> {
            val features = item.data.features() ?: return null
            val filtered = features.filter { feature ->
                isWithinRadius(feature.geometry(), center, radiusMeters)
            }
            if (filtered.isEmpty()) return null
            item.copy(data = FeatureCollection.fromFeatures(filtered))
        }
        is AtlasLayerMapData.ShapesData -> {
            val features = item.data.features() ?: return null
            val filtered = features.filter { feature ->
                isWithinRadius(feature.geometry(), center, radiusMeters)
            }
            if (filtered.isEmpty()) return null
            item.copy(data = FeatureCollection.fromFeatures(filtered))
        }
        is AtlasLayerMapData.OrthoData -> {
            // Ortho layers are kept unfiltered
            item
        }
        }
    }

    /**
     * A null geometry is outside the radius. Lines and polygons count as inside if any vertex is
     * within it, and unlisted geometry types are always kept.
     */
    private fun isWithinRadius(
        geometry: Geometry?,
        center: Point,
        radiusMeters: Double,
    ): Boolean {
        if (geometry == null) return false
        return when (geometry) {
            // For Point geometries, compare distance directly
            is Point -> geometry.distanceTo(center) <= radiusMeters
            // For other geometries, check if any coordinate is within radius
            is LineString -> geometry.coordinates().any { it.distanceTo(center) <= radiusMeters }
            is Polygon -> geometry.coordinates().flatten().any { it.distanceTo(center) <= radiusMeters }
            is MultiPoint -> geometry.coordinates().any { it.distanceTo(center) <= radiusMeters }
            is MultiLineString -> geometry.coordinates().flatten().any { it.distanceTo(center) <= radiusMeters }
            is MultiPolygon -> geometry.coordinates().flatten().flatten().any { it.distanceTo(center) <= radiusMeters }
            else -> true
        }
    }

    /**
     * Thresholds for addLinePoint, and the style order used by setNextMapStyle: the light styles
     * first, then the dark ones.
     */
    companion object {
        const val PATH_MAX_DISTANCE_BETWEEN_POINTS = 10.0
        const val PATH_MIN_DISTANCE_BETWEEN_POINTS = 0.5

        val LIGHT_STYLES = arrayOf(
            "mapbox://styles/mapbox/streets-v12",
            "mapbox://styles/mapbox/outdoors-v12",
            "mapbox://styles/mapbox/light-v11",
        )
        private val DARK_STYLES = arrayOf(
            "mapbox://styles/mapbox/dark-v11",
            "mapbox://styles/mapbox/satellite-streets-v12",
            "mapbox://styles/mapbox/satellite-v9",
        )
        private val STYLES = LIGHT_STYLES + DARK_STYLES
    }
}
