package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import com.google.gson.JsonObject
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.calculateInclusionGeofenceCentroid
import com.dorsalix.icarus.core_common.distanceToNearestBorderWithLocation
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.pickBehindPoint
import com.dorsalix.icarus.core_common.pickFrontPoint
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_common.extensions.isInsideExclusion
import com.dorsalix.icarus.core_common.extensions.isInsideInclusion
import com.dorsalix.icarus.core_common.extensions.parseGeoJsonModels
import com.dorsalix.icarus.core_common_essentials.distanceTo
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.isStarted
import com.dorsalix.icarus.core_models.local.geo.GeofenceInclusionRule
import com.dorsalix.icarus.core_models.local.geo.GeofenceStartCondition
import com.dorsalix.icarus.core_models.local.geo.GeofenceViolationType
import com.dorsalix.icarus.core_models.local.geo.GeofenceZone
import com.dorsalix.icarus.core_models.local.geo.GeofenceZoneModel
import com.dorsalix.icarus.core_models.local.geo.GeofencingEvent
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.update
import timber.log.Timber
import kotlin.math.abs

/**
 * Monitors the aircraft position against the task geofence and the task max distance,
 * publishes the resulting [GeofencingStatus], and adjusts the drone max distance, home point
 * and failsafe action to keep the aircraft inside the geofence, restoring the saved
 * drone settings once the control is no longer needed.
 **/
class AutoflyTaskGeofencingManager(
    private val dataProvider: TaskGeofenceDataProvider,
    private val userConfigManager: UserConfigManager,
) : BaseManager() {

    companion object {
        private const val TAG = "GeofencingManager"

        // Retry settings for droneSettings: restoring
        private const val RESTORE_SETTINGS_MAX_RETRIES: Int = 3
        private const val RESTORE_SETTINGS_RETRY_DELAY_MS = 250L

        // Constants for geofencing calculations
        private const val DRONE_TO_HOME_MAX_DISTANCE_METERS = 22.0
        private const val DEFAULT_MIN_MAX_DISTANCE = 15.0
        private const val MOVE_HOME_POINT_DEFAULT_DISTANCE_METERS = 17.0
        private const val MIN_ALLOWED_DISTANCE_METERS = 2.0

        private const val GEOFENCE_PROXIMITY_METERS_THRESHOLD_WAYPOINT_FLIGHT = 5.0 //meters
        private const val GEOFENCE_PROXIMITY_METERS_THRESHOLD_MANUAL_FLIGHT = 15.0 //meters

        // Constants for amount of time to wait before sending another termination warning
        private const val PERIODIC_TERMINATION_WARNING_MS: Long = 7000
    }

    private val _statusFlow = MutableStateFlow<GeofencingStatus>(GeofencingStatus.NotPresent)
    val statusFlow: StateFlow<GeofencingStatus> = _statusFlow.asStateFlow()

    private val _periodicStatusFlow =
        MutableSharedFlow<GeofencingStatus>(replay = 0, extraBufferCapacity = 1)
    val periodicStatusFlow: SharedFlow<GeofencingStatus> = _periodicStatusFlow.asSharedFlow()

    private val _eventFlow =
        MutableSharedFlow<GeofencingEvent>(replay = 0, extraBufferCapacity = 1)
    val eventFlow: SharedFlow<GeofencingEvent> = _eventFlow.asSharedFlow()

    private val _isGeofenceControlActiveFlow = MutableStateFlow(false)
    val isGeofenceControlActiveFlow: StateFlow<Boolean> =
        _isGeofenceControlActiveFlow.asStateFlow()

    private var updateTaskJob: Job? = null
    private var listeningRepeatingJob: Job? = null
    private var periodicViolationJob: Job? = null

    private var geofenceModels: List<GeofenceZoneModel> = listOf()
    private var lastCalculatedDistance: Double? = null

    private var maxTaskDistance: Double? = null
    private var selectedTask: FlightTask? = null

    private var taskBecameActive: Boolean = false

    fun isGeofencingActive(): Boolean =
        isManualFlightActive() || isAutonomousFlightActive() || taskBecameActive

    private fun isAutonomousFlightActive(): Boolean =
        dataProvider.missionStatus?.isStarted() == true || dataProvider.isMissionRestarting

    private fun isManualFlightActive(): Boolean = dataProvider.isManualTaskActive

    val isGeofenceControlActive: Boolean
        get() = isGeofenceControlActiveFlow.value

    val status: GeofencingStatus
        get() = statusFlow.value

    // Drone settings saved before geofence control was first applied
    internal var settingsBeforeActiveControl: SettingsBeforeActiveControl? = null

    init {
        userConfigManager.geofencingFeatureAvailableFlow
            .onEach {
                applySelectedTask()
            }
            .launchIn(defaultCoroutineScope)
    }

    private fun isFeatureAvailable(): Boolean = userConfigManager.geofencingFeatureAvailable

    fun updateSelectedTask(task: FlightTask?) {
        selectedTask = task
        applySelectedTask()
    }

    private fun applySelectedTask() {
        // The saved settings are captured now and restored in a separate coroutine, so a task
        // change first puts back the drone settings from before geofence control, without waiting
        // for the old job to stop.
        restoreDroneSettingsWithRetry()

        updateTaskJob.cancelCoroutine()
        updateTaskJob = null
        updateTaskJob = defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable, "updateSelectedTask: failed to apply selected task")
            }
        ) {
            // With the feature unavailable the task is treated as null, so no zones or max
            // distance are loaded and the status falls back to NotPresent.
            val task = if (isFeatureAvailable()) selectedTask else null
            val geojson = task?.context?.geojson
            parseGeoJson(geojson)
            // The task max distance is raised to at least DEFAULT_MIN_MAX_DISTANCE: 10 becomes
            // 15.0 and 40 stays 40.0.
            maxTaskDistance = task?.context?.maxDistance
                ?.let { maxOf(it.toDouble(), DEFAULT_MIN_MAX_DISTANCE) }

            if (geofenceModels.isNotEmpty()) {
                Timber.tag(TAG).i(
                    "updateSelectedTask: geofence models: ${geofenceModels.map { model -> "${model.zone.name} ${model.rule.name}" }}"
                )
            }

            val hasInclusion = geofenceModels.any { model ->
                model.zone == GeofenceZone.TERMINATION &&
                        model.rule == GeofenceInclusionRule.INCLUSION
            }
            // Monitoring needs a max distance or a termination inclusion zone. Exclusion-only or
            // non-termination zones alone do not start it.
            if (maxTaskDistance == null && !hasInclusion) {
                _statusFlow.update { GeofencingStatus.NotPresent }
                stopTaskGeofenceMonitoring()
                return@launch
            }

            startTaskGeofenceMonitoring()
        }
    }

    fun cleanup() {
        updateTaskJob.cancelCoroutine()
        updateTaskJob = null
        stopTaskGeofenceMonitoring()
        stopPeriodicStatusUpdates()
        selectedTask = null
        geofenceModels = emptyList()
        maxTaskDistance = null
        _isGeofenceControlActiveFlow.value = false
        _statusFlow.update { GeofencingStatus.NotPresent }
    }

    // ---------------------------------------------------------------------------------------------
    // Geofencing status monitoring
    // ---------------------------------------------------------------------------------------------

    private fun startTaskGeofenceMonitoring() {
        stopTaskGeofenceMonitoring()

        listeningRepeatingJob = repeatingFlow(periodMs = 250)
            .onEach {
                if (dataProvider.isFlying && isGeofencingActive()) {
                    // Mark that task was active,
                    // only then apply required changes to drone settings
                    taskBecameActive = true

                    // Save drone settings if first time
                    if (settingsBeforeActiveControl == null) {
                        // Settings are saved only on the first active tick and kept until
                        // geofencing turns inactive or monitoring stops. Later ticks would
                        // otherwise record values this manager has already changed.
                        settingsBeforeActiveControl = SettingsBeforeActiveControl(
                            homeLocation = dataProvider.homeLocation,
                            maxDistance = dataProvider.maxHomeDistance,
                            maxDistanceEnabled = dataProvider.maxHomeDistanceEnabled,
                            failSafeAction = dataProvider.failSafeAction,
                        )
                        Timber.tag(TAG)
                            .d("droneSettings: Saving drone settings before geofence control: ${settingsBeforeActiveControl.toString()}")
                    }

                    // Arrange geofencing status
                    val borderNearestInfo = nearestBorderInfo(dataProvider.aircraftLocation2D)
                    val status = computeStatus(dataProvider.aircraftLocation2D, borderNearestInfo)
                    _statusFlow.update { status }

                    // While RTH is running, every branch returns early, so dynamic control is
                    // never adjusted during RTH.
                    if (dataProvider.isRTHFlow.value) {
                        when (status) {
                            // Disable geofence control (restore saved drone settings)
                            // and continue RTH after that
                            is GeofencingStatus.Allowed,
                            is GeofencingStatus.Warning,
                                -> {
                                Timber.tag(TAG).d("RTH: allowed/warning, handle RTH flow...")
                                // This does something only when control is active. Otherwise RTH
                                // simply continues with the current settings.
                                disableGeofenceControlAndContinueRTH()
                                return@onEach
                            }

                            is GeofencingStatus.Violation -> {
                                // But if outside of geofence, cancel RTH
                                Timber.tag(TAG).d("RTH: violation, cancelling RTH")
                                dataProvider.cancelRTH()
                                _eventFlow.emit(GeofencingEvent.RTHCanceledOutsideGeofence)
                                return@onEach
                            }

                            is GeofencingStatus.NotActive,
                            GeofencingStatus.NotPresent,
                                -> {
                                // For example, RTH initiates when drone location is not accurate
                                // Nothing to do, just wait for better location
                                return@onEach
                            }
                        }
                    }

                    when (status) {
                        is GeofencingStatus.Violation -> {
                            // Start periodic status updates if not already started
                            // to send termination warning status to UI
                            if (periodicViolationJob == null) {
                                startPeriodicStatusUpdates()
                            }
                        }

                        else -> {
                            stopPeriodicStatusUpdates()
                        }
                    }

                    handleDynamicGeofenceControl(
                        location = dataProvider.aircraftLocation2D,
                        nearestInfo = borderNearestInfo
                    )
                } else {
                    // This branch runs when the drone is not flying or no task is active. It still
                    // reports why a start would or would not be allowed.
                    val condition =
                        computeNotActiveStartCondition(dataProvider.aircraftLocation2D)
                    _statusFlow.update { GeofencingStatus.NotActive(condition) }
                    Timber.tag(TAG).d("Geofencing inactive, start condition: $condition")

                    stopPeriodicStatusUpdates()

                    // Disable geofence control and restore settings if needed
                    disableGeofenceControl()
                    restoreFailSafeAction(settingsBeforeActiveControl?.failSafeAction)
                    settingsBeforeActiveControl = null
                }
            }
            .retry {
                Timber.tag(TAG).e(it, "Geofence monitoring error: ${it.message}")
                delay(250)
                true
            }
            .launchIn(defaultCoroutineScope)
    }

    private suspend fun disableGeofenceControlAndContinueRTH() {
        if (dataProvider.isRTHFlow.value && isGeofencingActive() && isGeofenceControlActive) {
            try {
                Timber.tag(TAG).d("RTH: cancelling to disable geofence control")
                dataProvider.cancelRTH()
                // RTH is cancelled and given a short pause before the home point and max distance
                // are restored. The RTH then resumes toward the restored home point.
                delay(200)

                // Three restore attempts are forced here, each waiting at least 250 ms, instead of
                // the single attempt used while geofencing is active.
                val controlDisabled = disableGeofenceControl(RESTORE_SETTINGS_MAX_RETRIES)
                if (!controlDisabled) {
                    Timber.tag(TAG).e("RTH: failed to disable geofence control")
                    _eventFlow.emit(GeofencingEvent.RTHFlowError)
                    return
                }

                delay(200)
                Timber.tag(TAG).d("RTH: drone settings restored, resuming RTH")
                // The delay after resuming gives RTH time to take effect before the next 250 ms
                // tick checks isRTHFlow again.
                dataProvider.performRTH()
                delay(1000)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.tag(TAG).e("Error at disableGeofenceControlAndContinueRTH: ${e.message}")
                _eventFlow.emit(GeofencingEvent.RTHFlowError)
            }
        }
    }

    private fun stopTaskGeofenceMonitoring() {
        // This reset is required because taskBecameActive otherwise keeps isGeofencingActive true
        // after the mission or manual task has ended.
        taskBecameActive = false
        listeningRepeatingJob?.cancelCoroutine()
        listeningRepeatingJob = null
        // Stop periodic status updates
        stopPeriodicStatusUpdates()
        // Disable geofence control and restore settings if needed
        defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e(throwable, "stopTaskGeofenceMonitoring: failed to restore drone settings")
            }
        ) {
            disableGeofenceControl()
            restoreFailSafeAction(settingsBeforeActiveControl?.failSafeAction)
            // A newer monitoring job keeps the saved settings and clears them itself when inactive
            if (listeningRepeatingJob == null) {
                settingsBeforeActiveControl = null
            }
        }
    }

    /**
     * Start periodic monitoring of geofence status while in a violated state.
     * This does NOT gather data; it only emits the latest status at a fixed interval.
     * Calling it again restarts the updater.
     */
    private fun startPeriodicStatusUpdates() {
        stopPeriodicStatusUpdates()
        periodicViolationJob =
            repeatingFlow(periodMs = PERIODIC_TERMINATION_WARNING_MS).onEach {
                // Only emit the latest cached status; never recompute or push from here
                if (_statusFlow.value is GeofencingStatus.Violation) {
                    // With replay 0, values emitted while nobody collects are dropped. Only the
                    // cached status is re-sent, every 7000 ms.
                    _periodicStatusFlow.emit(_statusFlow.value)
                }
            }
                .catch { Timber.tag(TAG).e(it, "Periodic status updates error: ${it.message}") }
                .launchIn(defaultCoroutineScope)
    }

    /**
     * Stop the periodic status updater if it's running.
     */
    private fun stopPeriodicStatusUpdates() {
        periodicViolationJob.cancelCoroutine()
        periodicViolationJob = null
    }

    private fun computeStatus(
        loc: AutoflyLocationCoordinate2D?,
        nearestInfo: Pair<AutoflyLocationCoordinate2D, Double>?
    ): GeofencingStatus {

        var location = loc
        if (!location.isLocationCorrect()) {
            location = null
        }

        // Invalid location
        if (location == null) {
            return GeofencingStatus.NotActive(startCondition = GeofenceStartCondition.DRONE_LOCATION_UNKNOWN)
        }

        // Check for max task distance - won't start or will exit task
        maxTaskDistance?.let { maxDistance ->
            val home = dataProvider.homeLocation
            // The max distance check comes before any zone check, so being too far from home is
            // reported as MAX_DISTANCE_VIOLATION even when the drone is also outside a zone. It is
            // skipped while the home location is null.
            if (home != null && location.distanceTo(home) > maxDistance) {
                return GeofencingStatus.Violation(
                    type = GeofenceViolationType.MAX_DISTANCE_VIOLATION
                )
            }
        }

        // No geofence configured
        val terminationModels = geofenceModels.filter { it.zone == GeofenceZone.TERMINATION }

        // With no termination zones, only the max distance limit can cause a violation.
        if (terminationModels.isEmpty()) {
            return GeofencingStatus.Allowed
        }

        // Exclusion violation must be checked first!
        if (terminationModels.isInsideExclusion(location)) {
            return GeofencingStatus.Violation(
                type = GeofenceViolationType.GEOFENCE_VIOLATION
            )
        }

        val isInsideInclusion = terminationModels.isInsideInclusion(location)
        if (!isInsideInclusion) {
            return GeofencingStatus.Violation(
                type = GeofenceViolationType.GEOFENCE_VIOLATION
            )
        }

        // Drone is inside geofence (inclusion) and outside exclusion
        // check for nearing geofence border
        // Only show Warning if autonomous flight is active
        // Return Allowed otherwise

        val distanceToGeofenceBorder = nearestInfo?.second

        // Warning is produced only during autonomous flight within 5 m of the border: 3.2 m gives
        // Warning(3.2), and 6 m gives Allowed. Manual flight never gets a Warning here.
        return if (isAutonomousFlightActive()
            && distanceToGeofenceBorder != null
            && distanceToGeofenceBorder <= GEOFENCE_PROXIMITY_METERS_THRESHOLD_WAYPOINT_FLIGHT
        ) {
            GeofencingStatus.Warning(
                type = GeofenceViolationType.GEOFENCE_VIOLATION,
                distanceToBorder = distanceToGeofenceBorder
            )
        } else {
            GeofencingStatus.Allowed
        }
    }

    private fun computeNotActiveStartCondition(loc: AutoflyLocationCoordinate2D?): GeofenceStartCondition {
        // Invalid drone location
        var location = loc
        if (!location.isLocationCorrect()) {
            location = null
        }

        if (location == null) {
            return GeofenceStartCondition.DRONE_LOCATION_UNKNOWN
        }

        // Check if in geofence
        maxTaskDistance?.let { maxDistance ->
            val home = dataProvider.homeLocation
            if (home != null && location.distanceTo(home) > maxDistance) {
                return GeofenceStartCondition.DRONE_OUTSIDE_GEOFENCE
            }
        }

        val terminationModels = geofenceModels.filter { it.zone == GeofenceZone.TERMINATION }

        // No geofence configured
        if (terminationModels.isEmpty()) {
            return GeofenceStartCondition.ALLOWED
        }

        // Exclusion violation must be checked first!
        if (terminationModels.isInsideExclusion(location)) {
            return GeofenceStartCondition.DRONE_OUTSIDE_GEOFENCE
        }

        // Start condition not allowed if outside of inclusion
        if (!terminationModels.isInsideInclusion(location)) {
            return GeofenceStartCondition.DRONE_OUTSIDE_GEOFENCE
        }

        // Check if home location is in geofence
        val homeLocation2d: AutoflyLocationCoordinate2D? =
            dataProvider.homeLocation.let {
                if (it.isLocationCorrect()) it else null
            }

        // Home point checks run only after the drone itself passes, so drone problems take
        // precedence. The order is location unknown, outside max distance, outside zones, home
        // unknown, then home outside.
        if (homeLocation2d == null) {
            return GeofenceStartCondition.HOME_POINT_UNKNOWN
        } else if (terminationModels.isInsideExclusion(homeLocation2d) || !terminationModels.isInsideInclusion(
                homeLocation2d
            )
        ) {
            return GeofenceStartCondition.HOME_POINT_OUTSIDE_GEOFENCE
        }

        // No reason to avoid start
        return GeofenceStartCondition.ALLOWED
    }

    // ---------------------------------------------------------------------------------------------
    // Geofencing controll
    // ---------------------------------------------------------------------------------------------

    private fun parseGeoJson(geoJson: JsonObject?) {
        // Models are cleared before parsing, so a null or failing GeoJSON leaves no zones rather
        // than the previous task's zones. Parse errors are logged.
        geofenceModels = emptyList()

        if (geoJson == null) {
            return
        }

        runCatching {
            geofenceModels = geoJson.parseGeoJsonModels() ?: emptyList()
        }.onFailure { Timber.tag(TAG).e(it, "parseGeoJson: failed to parse task geofence") }
    }

    /**
     * Returns nearest border info for the given location, or null if none.
     */
    private fun nearestBorderInfo(loc: AutoflyLocationCoordinate2D?): Pair<AutoflyLocationCoordinate2D, Double>? {
        // Null means no zones, an unusable location, or a failed border calculation. Callers treat
        // null as "no boundaries".
        if (geofenceModels.isEmpty()) return null
        val location: AutoflyLocationCoordinate2D? =
            if (loc.isLocationCorrect()) loc else null
        if (location == null) return null
        // The distance covers all loaded zones, not only termination zones. Callers read a
        // negative distance as the drone being outside.
        return runCatching {
            location.distanceToNearestBorderWithLocation(
                geofenceModels
            )
        }.getOrNull()
    }

    /**
     * Handle passed geofencing status for the drone by modifying the
     * home distance limit and home location accordingly.
     */
    private suspend fun handleDynamicGeofenceControl(
        location: AutoflyLocationCoordinate2D?,
        nearestInfo: Pair<AutoflyLocationCoordinate2D, Double>? = null
    ) {
        // Drone state checks to avoid invalid states
        val droneLocation = (if (location.isLocationCorrect()) location else null) ?: return

        try {
            val nearestLocation = nearestInfo?.first
            val droneDistance = nearestInfo?.second

            // Null -> no boundaries configured -> Disable control
            // Need garantee `nearestLocation` is not null, so check for `droneDistance` to be null also
            if (nearestLocation == null || droneDistance == null) {
                Timber.tag(TAG).d("checkTick: No geofence boundaries, disable control")
                disableGeofenceControl()
            } // Inside
            else if (droneDistance >= 0) {
                // Near the border during autonomous flight
                if (isAutonomousFlightActive() && droneDistance <= GEOFENCE_PROXIMITY_METERS_THRESHOLD_WAYPOINT_FLIGHT) {

                    // In autonomous flight near the border, control is applied only to a paused
                    // (INTERRUPTED) mission. A running or restarting mission flies with the saved
                    // settings.
                    if (dataProvider.isMissionRestarting) {
                        Timber.tag(TAG)
                            .d("checkTick: Mission is restarting, skipping geofence control adjustment")
                        disableGeofenceControl()
                    } else if (dataProvider.missionStatus != BaseMissionState.INTERRUPTED) {
                        Timber.tag(TAG)
                            .d("checkTick: Near border, active mission, disable geofence control")
                        disableGeofenceControl()
                    } else { // Paused mission
                        Timber.tag(TAG)
                            .d("checkTick: Near border, paused mission, apply geofence control")
                        handleNearGeofenceBorder(droneLocation, borderNearestLocation = nearestLocation)
                    }

                } else if (isAutonomousFlightActive() || droneDistance > GEOFENCE_PROXIMITY_METERS_THRESHOLD_MANUAL_FLIGHT) {
                    // Disable control
                    disableGeofenceControl()
                } else { // manual flight && droneDistance <= GEOFENCE_PROXIMITY_METERS_THRESHOLD_MANUAL_FLIGHT

                    // Enable control, as it is manual flight near the border
                    Timber.tag(TAG)
                        .d("checkTick: Near border, handle geofence control")
                    handleNearGeofenceBorder(droneLocation, borderNearestLocation = nearestLocation)
                }
            } // Outside
            else {
                Timber.tag(TAG).d("checkTick: Outside geofence...")
                // Enable control
                val distance = abs(droneDistance)
                handleOutsideGeofence(
                    droneLocation = droneLocation,
                    droneToBorderDistance = distance,
                    borderNearestLocation = nearestLocation
                )
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "checkTick: Error in dynamic geofence control ${e.message}")
            disableGeofenceControl()
        }
    }

    /**
     * Enables geofence control when the drone is outside the geofence, moving the home point
     * towards the inside of the inclusion geofence when possible.
     */
    private suspend fun handleOutsideGeofence(
        droneLocation: AutoflyLocationCoordinate2D,
        droneToBorderDistance: Double,
        borderNearestLocation: AutoflyLocationCoordinate2D,
    ) {

        // Point in front of the nearest border: towards the inclusion geofence centroid if available,
        // otherwise beyond the nearest border location as seen from the drone
        val centroid = geofenceModels.calculateInclusionGeofenceCentroid(
            droneLocation = droneLocation
        )
        // This steps from the border toward the centroid by 30% of that span, capped at 15 m. A
        // 100 m span gives 15 m and a 20 m span gives 6 m.
        val pointLocationInFront: AutoflyLocationCoordinate2D = if (centroid != null) {
            borderNearestLocation.pickFrontPoint(
                targetPoint = centroid,
                moveDistance =
                    minOf(DEFAULT_MIN_MAX_DISTANCE, borderNearestLocation.distanceTo(centroid) * 0.3)
            )
        } else {
            // This goes from the drone through the border point and 15 m past it. A drone 8 m
            // outside gets a point 23 m away.
            droneLocation.pickFrontPoint(
                targetPoint = borderNearestLocation,
                moveDistance = droneToBorderDistance + DEFAULT_MIN_MAX_DISTANCE
            )
        }

        val nearestTermination = geofenceModels.filter { it.zone == GeofenceZone.TERMINATION }
        val frontInside = nearestTermination.isInsideInclusion(pointLocationInFront)
                && !nearestTermination.isInsideExclusion(pointLocationInFront)

        // The home point is moved only when the chosen point is inside the inclusion zone and
        // outside exclusions. The front point must also be at least 2 m from the current home,
        // which avoids repeated identical home updates.
        val homeLocation: AutoflyLocationCoordinate2D? = when {
            // Use center point if front point is not inside and center point is inside inclusion
            !frontInside && centroid != null && nearestTermination.isInsideInclusion(centroid) -> centroid
            // Use front point if it is inside inclusion and far enough from the current home
            frontInside && dataProvider.homeLocation.distanceTo(pointLocationInFront) >= MIN_ALLOWED_DISTANCE_METERS -> pointLocationInFront

            else -> null //  Leave home location as it is
        }

        // Max distance is set to default, home location - as calculated

        enableGeofenceControl(
            maxDistance = DEFAULT_MIN_MAX_DISTANCE,
            homeLocation = homeLocation
        )
    }

    private suspend fun handleNearGeofenceBorder(
        droneLocation: AutoflyLocationCoordinate2D,
        borderNearestLocation: AutoflyLocationCoordinate2D
    ) {
        // Make sure we have a valid home point
        val homeLocation: AutoflyLocationCoordinate2D? = dataProvider.homeLocation
            .let {
                if (it.isLocationCorrect()) it else null
            }

        if (homeLocation == null) {
            disableGeofenceControl()
        } else {

            var newBehindHomeLocation: AutoflyLocationCoordinate2D? = null
            // If drone is too far from home, we need to move the home point
            val droneHomeDistance = droneLocation.distanceTo(homeLocation)
            // Example: a drone 25 m from home is at or beyond the 22 m limit, so home is moved 17
            // m behind the drone, away from the nearest border point.
            if (droneHomeDistance >= DRONE_TO_HOME_MAX_DISTANCE_METERS) {
                // Overwrite with the new location positioned behind to the drone
                newBehindHomeLocation = droneLocation.pickBehindPoint(
                    targetPoint = borderNearestLocation,
                    moveDistance = MOVE_HOME_POINT_DEFAULT_DISTANCE_METERS
                )
            }

            val newBehindOrOldHomeDistance = newBehindHomeLocation ?: homeLocation

            // Allowed distance from drone to home
            val allowDistanceToHome: Double = maxOf(
                newBehindOrOldHomeDistance.distanceTo(borderNearestLocation) - MIN_ALLOWED_DISTANCE_METERS,
                DEFAULT_MIN_MAX_DISTANCE
            )

            enableGeofenceControl(
                maxDistance = allowDistanceToHome,
                homeLocation = newBehindHomeLocation
            )
        }
    }

    private suspend fun enableGeofenceControl(
        maxDistance: Double,
        homeLocation: AutoflyLocationCoordinate2D? = null
    ) {

        // An exact equality check skips reapplying the same distance while control is active,
        // unless a new home location is provided.
        if (isGeofenceControlActive && lastCalculatedDistance == maxDistance && homeLocation == null) {
            return
        }

        Timber.tag(TAG).d("Geofence control active, distance $maxDistance m")

        // Ensure the failsafe action is set to HOVER
        dataProvider.setFailsafeAction(AutoflyFailsafeAction.HOVER)
        // Ensure the maximum distance is set to the calculated value enabled
        dataProvider.setMaxDistanceSDK(true, maxOf(maxDistance, DEFAULT_MIN_MAX_DISTANCE))

        // Apply new home location if provided
        homeLocation?.let { dataProvider.setHomeLocation(it) }

        // The active flag is set only after the SDK calls return. If one throws, the caller
        // catches it and disables control.
        _isGeofenceControlActiveFlow.update { true }
        lastCalculatedDistance = maxDistance // Cache the value to avoid unnecessary updates
    }

    private suspend fun disableGeofenceControl(
        retries: Int? = null,
    ): Boolean {
        // Returns false when control is not active, without touching drone settings.
        if (!isGeofenceControlActive) {
            return false
        }

        Timber.tag(TAG).d("Geofence control disabled")
        val settings = settingsBeforeActiveControl

        // Single attempt while geofencing is active, several attempts otherwise
        val wasControlDisabled = restoreDroneSettingsWithRetrySuspend(
            settings,
            maxRetries = retries ?: if (isGeofencingActive()) 1
            else RESTORE_SETTINGS_MAX_RETRIES
        )

        // Ensure the geofence control is marked disabled in any case,
        // even if restoring the drone settings failed
        _isGeofenceControlActiveFlow.update { false }
        lastCalculatedDistance = null

        return wasControlDisabled
    }

    private fun restoreDroneSettingsWithRetry(
        maxRetries: Int = RESTORE_SETTINGS_MAX_RETRIES,
        retryDelayMs: Long = RESTORE_SETTINGS_RETRY_DELAY_MS
    ) {
        // The settings are read before launching, so clearing settingsBeforeActiveControl
        // afterward does not change what this call restores.
        val settings = settingsBeforeActiveControl
        defaultCoroutineScope.launch {
            restoreDroneSettingsWithRetrySuspend(settings, maxRetries, retryDelayMs)
        }
    }

    private suspend fun restoreDroneSettingsWithRetrySuspend(
        settings: SettingsBeforeActiveControl?,
        maxRetries: Int = RESTORE_SETTINGS_MAX_RETRIES,
        retryDelayMs: Long = RESTORE_SETTINGS_RETRY_DELAY_MS
    ): Boolean {
        // With nothing saved there is nothing to restore, and false is returned.
        if (settings == null) {
            return false
        }
        // With maxRetries 0 no attempt is made and the method returns false.
        for (attempt in 0..<maxRetries) {
            try {
                settings.maxDistance?.let {
                    dataProvider.setMaxDistanceSDK(settings.maxDistanceEnabled, it.toDouble())
                }
                settings.homeLocation?.let {
                    dataProvider.setHomeLocation(it)
                }

                // The SDK is given time to apply the values before they are read back.
                delay(retryDelayMs)

                // Verify that settings were applied to the SDK
                val currentHomeLocation = dataProvider.homeLocation
                // Home counts as restored within 1 m of the saved location. The max distance and
                // its enabled flag must match exactly.
                val isHomeLocationRestored =
                    currentHomeLocation.isLocationCorrect()
                            && currentHomeLocation.distanceTo(settings.homeLocation) <= 1f
                val isMaxDistanceRestored =
                    dataProvider.maxHomeDistance == settings.maxDistance
                val isMaxHomeDistanceEnabled =
                    dataProvider.maxHomeDistanceEnabled == settings.maxDistanceEnabled

                if (!isHomeLocationRestored || !isMaxDistanceRestored || !isMaxHomeDistanceEnabled) {
                    // A mismatch is thrown into the catch path, so each failed attempt waits
                    // twice: 3 failures take at least 1.5 s.
                    throw Exception("droneSettings: Settings not restored correctly, retrying...")
                }

                Timber.tag(TAG).d("droneSettings: Settings restored on attempt ${attempt + 1}")
                return true

            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "droneSettings: Restore attempt ${attempt + 1} failed")
                delay(retryDelayMs)
            }
        }
        Timber.tag(TAG)
            .e("droneSettings: Failed to restore drone settings after $maxRetries attempts")

        return false
    }

    private suspend fun restoreFailSafeAction(
        failSafeAction: AutoflyFailsafeAction?,
        maxRetries: Int = RESTORE_SETTINGS_MAX_RETRIES,
        retryDelayMs: Long = RESTORE_SETTINGS_RETRY_DELAY_MS
    ): Boolean {
        if (failSafeAction == null) {
            return false
        }

        for (attempt in 0 until maxRetries) {
            try {
                // Restore the fail safe action to the previous setting
                if (dataProvider.failSafeAction != failSafeAction) {
                    dataProvider.setFailsafeAction(failSafeAction)
                }

                delay(retryDelayMs)

                // Verification failures share the catch path, so each failed attempt waits 2 × 250
                // ms before the next one.
                if (dataProvider.failSafeAction != failSafeAction) {
                    throw Exception("droneSettings: Fail safe action not restored correctly, retrying...")
                }

                Timber.tag(TAG)
                    .d("droneSettings: Fail safe action restored to $failSafeAction on attempt ${attempt + 1}")
                return true
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "droneSettings: Restore attempt ${attempt + 1} failed")
                delay(retryDelayMs)
            }
        }

        Timber.tag(TAG)
            .e("droneSettings: Failed to restore fail safe action to $failSafeAction after $maxRetries attempts")
        return false
    }
}
