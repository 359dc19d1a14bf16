/*
 * Builds one FlightRecordPoint on demand from the current state of the aircraft, gimbal, battery,
 * location, laser, stick, obstacle, geofencing and autopilot collaborators passed to the
 * constructor. getPoint is the entry point. It resolves the executing mission and task through two
 * private helpers, reads each sensor value, derives the distances and flight time, and folds
 * mission, task, job and comment data into an optional InspectionContext. It then assembles the
 * record together with the caller's action. Nothing is kept between calls, so each point reflects
 * the collaborators at that moment; missing readings become zeros for some fields and nulls for
 * others.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.point_provider

import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.extensions.cachedCustomMessage
import com.dorsalix.icarus.core_common.extensions.shortName
import com.dorsalix.icarus.core_common.extensions.toFlightLogState
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_location.AutoflyUserLocationProvider
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.FlightLogGeofenceState
import com.dorsalix.icarus.core_models.local.InspectionContext
import com.dorsalix.icarus.core_models.local.flight_record.Action
import com.dorsalix.icarus.core_models.local.flight_record.ConductorFlightLog
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_sdk_architecture.AutoflyBatteryManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightInspector
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightJobsRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyGimbalManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyHardwareManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager

/**
 * Collects the current aircraft, mission and sensor data into a flight record point.
 */
internal class FlightPointProviderUseCaseImpl(
    private val djiManager: AutoflyDJIManager,
    private val gimbalManager: AutoflyGimbalManager,
    private val batteryManager: AutoflyBatteryManager,
    private val missionStatusManager: AutoflyMissionStatusManager,
    private val tasksManager: AutoflyFlightTasksManager,
    private val jobsRepository: AutoflyFlightJobsRepository,
    private val missionUIManager: AutoflyMissionUIManager,
    private val locationProvider: AutoflyUserLocationProvider,
    private val flightInspector: AutoflyFlightInspector,
    private val laserManager: LaserManager?,
    private val hardwareManager: AutoflyHardwareManager?,
    private val obstacleManager: AutoflyObstacleAvoidanceManager?,
    private val configManager: AutoflyMissionConfigManager,
    private val dataStoreRepository: DataStoreRepository,
    private val geofencingManager: AutoflyTaskGeofencingManager,
    private val conductorAutopilot: ConductorAutopilotExecutor? = null
) : FlightPointProviderUseCase {
    /**
     * The action argument, which may be null, is stored unchanged in the returned record; every
     * other field is read fresh during this call.
     */
    override suspend fun getPoint(action: Action?): FlightRecordPoint {
        val executingMission = getCurrentExecutingMission()
        val executingTask = getCurrentExecutingTask()
        // The job is looked up only when a task is executing and carries a jobId; otherwise job
        // stays null without querying the repository.
        val job = executingTask?.jobId?.let { jobsRepository.jobById(it) }
        val cachedCustomMessage = dataStoreRepository.cachedCustomMessage() ?: ""
        val configCustomMessage = configManager.missionConfig.customMessage ?: ""
        // The config message comes first, then the cached one, and the joined string is not
        // trimmed. Config "A" with an empty cache gives "A ". Two empty messages give " ", which
        // is blank, so the result is null.
        val customMessage = "$configCustomMessage $cachedCustomMessage".takeIf { it.isNotBlank() }
        // droneLocation is never null: a missing or incorrect aircraft position is replaced by the
        // (0.0, 0.0) coordinate.
        val aircraftLocation2D = djiManager.aircraftLocation3D
            ?.asAutoflyLocation2D()?.takeIf { it.isLocationCorrect() }
            ?: AutoflyLocationCoordinate2D(0.0, 0.0)
        val userLocation = locationProvider.currentLocation?.takeIf { it.isLocationCorrect() }
        val homePoint = djiManager.homeLocation?.takeIf { it.isLocationCorrect() }
        // A distance limit of 0 is treated as absent, so homeMaxDistance becomes null rather than
        // 0.
        val distance = djiManager.aircraftLimitDataFlow.value?.distanceLimit?.takeIf { it != 0 }?.toFloat()
        val currentTime = System.currentTimeMillis()
        // Elapsed milliseconds since take-off are converted to whole seconds by integer division.
        // A take-off at 5_000 with now at 125_900 gives 120_900 / 1000 = 120.
        val flightTime = (currentTime - flightInspector.getTakeOffTime()) / 1000
        // aircraftLocation2D is checked again because it may be the fallback coordinate rather
        // than a reading. A distance is produced only when both ends pass isLocationCorrect;
        // otherwise it is null.
        val distanceToUser = if (userLocation != null && aircraftLocation2D.isLocationCorrect()) {
            userLocation.distanceTo(aircraftLocation2D)
        } else {
            null
        }
        val distanceToHome = if (homePoint != null && aircraftLocation2D.isLocationCorrect()) {
            homePoint.distanceTo(aircraftLocation2D)
        } else {
            null
        }
        // Only the basic altitude falls back to 0f; the RTK, EGM96 and WGS84 altitudes stay null
        // when unavailable.
        val aircraftAltitude = djiManager.aircraftLocation3D?.altitude ?: 0f
        val rtkAltitude = djiManager.aircraftRTKLocation3D?.altitude
        val asEGM96Altitude = djiManager.getAslAltitudeEGM96()?.toFloat()
        val wgs84Altitude = djiManager.getAircraftRTKWGS84Location3D()?.altitude
        val isRtkEnabled = djiManager.isRtkOn()
        val isRtkHealthy = djiManager.isRtkHealthy()
        val rtkStatus = djiManager.getRtkStatus()
        val rcSignalLevel = djiManager.rcSignal
        // Each velocity component defaults to 0f on its own, so a missing velocity yields a record
        // with zero speed on all three axes.
        val velocityX = djiManager.velocity?.x?.toFloat() ?: 0f
        val velocityY = djiManager.velocity?.y?.toFloat() ?: 0f
        val velocityZ = djiManager.velocity?.z?.toFloat() ?: 0f
        // Pitch and roll here come from the aircraft's attitude, gimbalPitch and gimbalRoll from the
        // gimbal's. In the record they become 0 when missing, while the gimbal fields stay null.
        val pitch = djiManager.attitude?.pitch
        val roll = djiManager.attitude?.roll
        val heading360 = djiManager.currentAircraftHeading360
        val gimbalHeading360 = gimbalManager.gimbalHeading360
        // toInt truncates toward zero, so a gimbal pitch of -12.7 is logged as -12.
        val gimbalPitch = gimbalManager.attitude?.pitch?.toInt()
        val gimbalRoll = gimbalManager.attitude?.roll?.toInt()
        val gpsSatellitesCount = djiManager.getGpsCount() ?: 0
        val gpsSignalLevel = djiManager.getGpsSignal() ?: 0
        // toList places the charge and voltage values in new lists, so the record does not hold
        // the manager's arrays.
        val batteryChargeLevels = batteryManager.batteryChargeArray.toList()
        val batteryVoltages = batteryManager.batteryVoltagesArray.toList()
        // Temperatures follow the map's iteration order of values, which is not tied to the order
        // of the charge and voltage lists.
        val batteryTemperatures = batteryManager.batteriesTemperatures.values.map { it.toFloat() }.toList()
        val flightMode = djiManager.getFlightMode() ?: AutoflyFlightMode.UNKNOWN
        // Laser data is dropped when no laser manager was injected or when its info fails isValid.
        val laserInfo = laserManager?.laserInfo?.takeIf { it.isValid() }
        val windInfo = djiManager.getWindInfo()
        // hardwareManager and obstacleManager are optional; without them the stick states and
        // obstacle info are null.
        val leftStickState = hardwareManager?.leftStickState
        val rightStickState = hardwareManager?.rightStickState
        val obstacleInfo = obstacleManager?.state?.toFlightLogState()

        // InspectionContext is only built when at least one of the four sources exists. Even then,
        // the run block returns null when anyDataPresent is false.
        val context = if (executingMission != null ||
            executingTask != null ||
            job != null ||
            customMessage != null
        ) {
            // jobId prefers the looked-up job's id and falls back to the task's own jobId when the
            // repository returned no job.
            InspectionContext(
                missionId = executingMission?.id,
                missionName = executingMission?.missionFolderName,
                missionType = executingMission?.missionType?.name,
                taskId = executingTask?.id,
                taskName = executingTask?.title,
                taskType = executingTask?.type,
                jobId = job?.jobId ?: executingTask?.jobId,
                jobName = job?.title,
                userComment = customMessage
            ).run { if (anyDataPresent) this else null }
        } else {
            null
        }

        // Null when geofencing is not active, so inactive geofencing leaves no geofence entry in
        // the point.
        val geofenceState = getGeofencingState()
        // Conductor autopilot data
        val conductorData = conductorAutopilot?.state?.value?.let {
            // Present only when an autopilot executor was supplied (the constructor default is
            // null) and its current state value is non-null.
            ConductorFlightLog.from(it)
        }

        // timestamp and flyTime are both derived from the single currentTime read, so they stay
        // consistent within a point.
        return FlightRecordPoint(
            timestamp = currentTime,
            flyTime = flightTime,
            droneLocation = aircraftLocation2D,
            gcsLocation = userLocation,
            homeLocation = homePoint,
            gcsDistance = distanceToUser,
            homeDistance = distanceToHome,
            homeMaxDistance = distance,
            height = aircraftAltitude,
            heightRtk = rtkAltitude,
            heightAsl = asEGM96Altitude,
            heightRtkWgs = wgs84Altitude,
            isRTKConnected = isRtkEnabled,
            isRTKHealthy = isRtkHealthy,
            rtkStatus = rtkStatus,
            airLinkQuality = rcSignalLevel,
            speedX = velocityX,
            speedY = velocityY,
            speedZ = velocityZ,
            pitch = pitch?.toInt() ?: 0,
            roll = roll?.toInt() ?: 0,
            yaw = heading360?.toInt() ?: 0,
            gimYaw = gimbalHeading360?.toInt() ?: 0,
            gimRoll = gimbalRoll,
            gimPitch = gimbalPitch,
            gpsSatellitesCount = gpsSatellitesCount,
            gpsSignalQuality = gpsSignalLevel,
            batteriesCapacity = batteryChargeLevels,
            batteriesVoltage = batteryVoltages,
            batteriesTemperature = batteryTemperatures,
            flightMode = flightMode,
            lrfInfo = laserInfo,
            windInfo = windInfo,
            obstacles = obstacleInfo,
            leftStick = leftStickState,
            rightStick = rightStickState,
            inspectionContext = context,
            geofencingState = geofenceState,
            conductor = conductorData,
            action = action
        )
    }

    /**
     * A mission is reported only while the status is in progress and a mission is selected; the
     * returned value is the result of copyMission on that selection.
     */
    private fun getCurrentExecutingMission(): Mission? {
        var executingMission: Mission? = null
        if (missionStatusManager.missionStatus.isInProgress()) {
            missionStatusManager.missionStatus.selectedMission?.let {
                executingMission = it.copyMission()
            }
        }
        return executingMission
    }

    /**
     * The tasks manager wins over the UI. Its selected task is used when the mission status
     * isStarted and the task's mission id equals the selected mission's id. This is a different
     * flag from the isInProgress check used for the mission.
     */
    private fun getCurrentExecutingTask(): FlightTask? {
        // The id comparison is null-safe, so a task with no mission matches when no mission is
        // selected, because null == null is true.
        val taskFromManager = if (missionStatusManager.missionStatus.isStarted &&
            tasksManager.selectedTask != null &&
            tasksManager.selectedTask?.mission?.id == missionStatusManager.missionStatus.selectedMission?.id
        ) {
            tasksManager.selectedTask
        } else {
            null
        }
        // This fallback applies only when the manager gives no task and the UI flight path is in
        // progress; it may return a task while getCurrentExecutingMission returns null.
        val taskFromUi = if (missionUIManager.uiState.flightPathState.inProgress) {
            missionUIManager.uiState.flightPathState.selectedFlightPath
        } else {
            null
        }
        return taskFromManager ?: taskFromUi
    }

    /**
     * isActive reports isGeofenceControlActive, not the isGeofencingActive flag that gates
     * creation, so an active geofence can be logged with isActive false.
     */
    private fun getGeofencingState(): FlightLogGeofenceState? {
        return if (geofencingManager.isGeofencingActive()) {
            FlightLogGeofenceState(
                isActive = geofencingManager.isGeofenceControlActive,
                status = geofencingManager.status.shortName()
            )
        } else {
            null
        }
    }
}
