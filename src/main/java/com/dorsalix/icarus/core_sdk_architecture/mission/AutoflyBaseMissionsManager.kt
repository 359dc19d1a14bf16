/*
 * Coordinates drone waypoint missions. Waypoint-manager callbacks become app events, toasts,
 * history records and UI state, while start, pause, resume, stop and restart commands drive the
 * waypoint manager, and start, resume and restart first pass a geofence check. Before each load
 * the route is rebuilt from the stored original mission: it may be reversed, cut at a start index,
 * projected from a smart inspection template or transformed to AGL. Progress comes back through
 * the callback object, which raises currentTargetWaypointIndex, and a 500 ms loop copies the
 * operator state into the status manager. The lifecycle order is onCreate to wire listeners,
 * onStart to attach the callback and polling, onStop to detach them and onDestroy to tear down.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import com.dorsalix.icarus.core_common.safeLaunchOrNull
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.asMission
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.extensions.copyWithNewRoute
import com.dorsalix.icarus.core_common.extensions.geofenceStartErrorNameRes
import com.dorsalix.icarus.core_common.extensions.needStopOnPause
import com.dorsalix.icarus.core_common.extensions.toStartTaskCondition
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.isDroneOnMissionRoute
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AglTransformFailure
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.geo.GeofenceViolationType
import com.dorsalix.icarus.core_models.local.geo.GeofencingEvent
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import com.dorsalix.icarus.core_models.local.isStarted
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.local.mission.MissionStartOption
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.ExposureCompensationParam
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_models.rest.copyRoute
import com.dorsalix.icarus.core_models.rest.copyTask
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFocusManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import com.dorsalix.icarus.core_sdk_architecture.mission.history.MissionHistoryRecorder
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.LastFlightManager
import com.dorsalix.icarus.core_sdk_architecture.mission.turbine_config.TurbineConfigManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

/**
 * Subclasses supply the concrete waypoint manager, heading modes, default API and the reaction to
 * API changes. Everything else is injected. The dependencies marked internal can be read by code
 * in the same module, such as the launcher helpers this class passes itself to.
 */
abstract class AutoflyBaseMissionsManager(
    internal val context: Application,
    internal val missionsRepository: AutoflyMissionsRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    internal val toastUtils: ToastUtils,
    private val missionPreviewManager: AutoflyMissionPreviewManager,
    private val smartInspectionManager: SmartInspectionManager,
    private val djiManager: AutoflyDJIManager,
    private val flightTasksManager: AutoflyFlightTasksManager,
    internal val missionUIManager: AutoflyMissionUIManager,
    private val userRepository: AutoflyUserRepository,
    private val teamsManager: TeamsManager,
    private val lastFlightManager: LastFlightManager,
    internal val configManager: AutoflyMissionConfigManager,
    internal val statusManager: AutoflyMissionStatusManager,
    private val remainingTimeManager: MissionRemainingTimeManager,
    internal val eventsManager: AutoflyEventsManager,
    private val turbineConfigManager: TurbineConfigManager,
    private val missionHistoryRecorder: MissionHistoryRecorder,
    private val flightPathManager: AutoflyFlightPathManager,
    private val fetchTimeManager: FetchTimeManager,
    private val elevationsManager: AutoflyElevationsManager,
    private val taskGeofenceManager: AutoflyTaskGeofencingManager,
    private val audioUtil: AudioUtil,
    private val userConfigManager: UserConfigManager,
    internal val dataStoreRepository: DataStoreRepository,
    private val focusManager: AutoflyFocusManager,
) : BaseManager() {
    // Set as the waypoint manager's listener in onStart and when the product connects. It is
    // cleared in onStop and on disconnect, so these overrides are the only route by which operator
    // progress reaches this class.
    private val baseWaypointManagerCallback = object :
        AutoflyBaseWaypointManager.WaypointManagerCallbackListener {
        // Turns a raw progress report into the furthest target waypoint index and a point-reached
        // event. Reports missing either the current point or a known total are logged and dropped.
        override fun onExecutionUpdate(
            currentState: String, currentPoint: Int?,
            totalPoints: Int?, currentPointReached: Boolean?,
        ) {
            // When the SDK gives no total, the selected mission's route length is used instead, so
            // a mission without a route still leaves total null.
            val total = totalPoints ?: missionStatus.selectedMission?.missionRoute?.size
            if (currentPoint == null || total == null) {
                Timber.tag(TAG).i("onExecutionUpdate return: current = $currentPoint; total = $total ")
                return
            }

            // The point last passed. For example, currentPoint 3 not yet reached gives 2, while 3
            // already reached gives 3. At currentPoint 0, 0 is kept rather than going to -1.
            val previousPoint = if (currentPointReached == true || currentPoint - 1 < 0)  {
                currentPoint
            } else currentPoint - 1

            // Before execution, while flying to the first point or preparing, the target is the
            // point just passed. Once started, it is the next point, dropped at the end of the
            // route. With total 5, previousPoint 2 gives 3, and previousPoint 4 gives null. These
            // branches are checked in order, so the preparing states win over isStarted.
            val targetIndex = when {
                getWaypointManager().getWaypointMissionOperatorState() == BaseMissionState.GOING_TO_FIRST_POINT ||
                getWaypointManager().getWaypointMissionOperatorState() == BaseMissionState.EXECUTE_PREPARING -> previousPoint
                getWaypointManager().getWaypointMissionOperatorState().isStarted() ->
                    (previousPoint + 1).takeIf { it < total }
                else -> null
            }

            // The stored index only grows, with null read as 0, so a late or repeated report never
            // moves it back. The reset to 0 happens in onMissionStarted, and the reset to null
            // happens when the mission finishes.
            if (targetIndex != null && targetIndex > (missionsRepository.currentTargetWaypointIndex ?: 0)) {
                missionsRepository.currentTargetWaypointIndex = targetIndex
            }

            // A point-reached event is raised only during EXECUTING and only when previousPoint is
            // a valid index into the selected route. An out-of-range index gives no event.
            if (getWaypointManager().getWaypointMissionOperatorState() == BaseMissionState.EXECUTING) {
                missionStatus.selectedMission?.missionRoute?.getOrNull(previousPoint)
                    ?.let { eventsManager.provideEvent(AutoflyEvent.MissionPointReached(previousPoint, it)) }
            }
        }

        // The status is synced first so that missionStatus already reflects the new upload state.
        // Then, if loadAndStartMission left startOnReadyToExecute set, reaching READY_TO_EXECUTE
        // starts the mission.
        override fun onUploadStateChange(state: BaseMissionState) {
            Timber.tag(TAG).i("onUploadStateChange: ${state.name} ; startOnReadyToExecute = $startOnReadyToExecute")
            updateMissionStatusIfNeed()
            if (state == BaseMissionState.READY_TO_EXECUTE && startOnReadyToExecute) {
                // Runs on the main scope. The handler logs any throw so that a failed start does
                // not crash the callback thread. startMissionSuspend itself clears
                // startOnReadyToExecute.
                mainCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                    Timber.tag(TAG).e(throwable, "onUploadStateChange")
                }) {
                    startMissionSuspend()
                }
            }
        }

        // Empty messages are ignored. A non-empty one always raises MissionError and a toast. The
        // interrupted flag is true when the text contains "Mission interrupted".
        override fun onError(error: String) {
            Timber.tag(TAG).i("onError: $error")
            error?.takeIf { it.isNotEmpty() }?.let { errorMsg ->
                eventsManager.provideEvent(
                    AutoflyEvent.MissionError(
                        missionStatus.selectedMission?.id,
                        errorMsg,
                        errorMsg.contains("Mission interrupted")
                    )
                )

                // An interruption is treated as a pause: the UI is marked as interrupted by an
                // obstacle, then the pause toast and event are produced and the history is saved
                // as paused.
                if (errorMsg.contains("Mission interrupted")) {
                    Timber.tag(TAG).i("onError set interrupted to true")
                    missionUIManager.uiState = missionUIManager.uiState.copy(
                        isObstacleInterruptedError = true
                    )
                    handleMissionPauseEvent()
                }
                toastUtils.showToast(errorMsg)
            }
        }

        // Records the start with the turbine config manager, using the selected flight path's job
        // and task ids. It resets progress tracking, refreshes the preview and raises the start
        // events.
        override fun onMissionStarted() {
            Timber.tag(TAG).i("onMissionStarted")
            turbineConfigManager.onInspectionStarted(
                jobId = uiState.flightPathState.selectedFlightPath?.jobId,
                taskId = uiState.flightPathState.selectedFlightPath?.id,
                missionId = missionStatus.selectedMission?.id,
            )
            // missionFolderName is the value computed by the last loadAndStartMission. A start
            // that skipped loading reuses the previous name, or "" before any load.
            missionHistoryRecorder.saveMissionHistoryOnStart(missionFolderName)
            // The start toast is shown only when the mission view is closed, since the open view
            // is expected to show progress itself. The pause, resume and finish handlers follow
            // the same rule.
            if (!uiState.missionViewOpened) {
                toastUtils.showToast(context.getString(R.string.mission_started))
            }
            // The index restarts at 0 so that the grow-only rule in onExecutionUpdate tracks this
            // run and not the previous one.
            missionsRepository.currentTargetWaypointIndex = 0
            missionPreviewManager.updatePreviewMission(missionStatus.selectedMission, true)
            eventsManager.provideEvent(AutoflyEvent.MissionStarted(missionStatus.selectedMission))
            // FlightTaskStarted is raised only when a flight task is selected, and it carries that
            // task as it is at this moment.
            flightTasksManager.selectedTask?.let {
                eventsManager.provideEvent(AutoflyEvent.FlightTaskStarted(it))
            }
        }

        override fun onMissionPaused() {
            Timber.tag(TAG).i("onMissionPaused")
            handleMissionPauseEvent()
        }

        override fun onMissionResumed() {
            Timber.tag(TAG).i("onMissionResumed")
            if (!uiState.missionViewOpened) {
                toastUtils.showToast(context.getString(R.string.mission_resumed))
            }
            eventsManager.provideEvent(AutoflyEvent.MissionResumed(missionStatus.selectedMission))
        }

        // A stop reported by the SDK is handled as a finish with isStopped true, which selects the
        // stop toast and the stopped-at waypoint in the history.
        override fun onMissionStopped() {
            handleMissionFinishedEvent(true)
        }

        // When the stop came from stopMissionSuspend, isUserStoppedMission is true and this finish
        // is ignored. The flag is cleared again only by startMissionSuspend.
        override fun onMissionFinished(error: Throwable?) {
            if (!isUserStoppedMission) {
                handleMissionFinishedEvent(false, error)
            }
        }

        // Every started action goes into the action history as started. Focus actions set the
        // manual focus ring, and exposure compensation actions are queued on a background job.
        override fun onActionStarted(action: MissionActionWithParam) {
            statusManager.addMissionActionToHistory(action, true)
            if (action.action == Action.CAMERA_FOCUS) {
                // runCatching is inline, so the return leaves onActionStarted itself. A focus
                // action without a ring value therefore sets nothing, and any error from the focus
                // manager is swallowed.
                runCatching {
                    val value =
                        action.focusParams?.manualFocusRingValue ?: return
                    focusManager.setManualFocusValue(value)
                }
            }
            if (action.action == Action.EXPOSURE_COMPENSATION) {
                enqueueExposureCompensation(action)
            }
        }

        // Finished actions are recorded, except exposure compensation, which is recorded only as
        // started. When the next action is a focus change, the focus ring is set ahead of it.
        override fun onActionFinished(
            action: MissionActionWithParam,
            nextAction: MissionActionWithParam?,
        ) {
            if (action.action != Action.EXPOSURE_COMPENSATION) {
                statusManager.addMissionActionToHistory(action, false)
            }

            // Sets the focus for the upcoming action as soon as the current one finishes. This
            // gives the lens time to move before the next action begins, and errors are swallowed
            // as in onActionStarted.
            if (nextAction?.action == Action.CAMERA_FOCUS) {
                runCatching {
                    val value =
                        nextAction.focusParams?.manualFocusRingValue ?: return
                    Timber.tag("MissionManagerFocus")
                        .d("onActionFinished: next action present, set manual focus value to $value")
                    focusManager.setManualFocusValue(value)
                }
            }
        }
    }

    companion object {
        internal val TAG = AutoflyBaseMissionsManager::class.java.simpleName
        private const val AFTER_MISSION_FOLDER_NAME = "Manual"
        /**
         * Upper bound on stored favourite smart inspection missions, applied in
         * onFavoriteMissionToggle after the newest id is put first.
         */
        private const val FAVORITE_SI_MISSIONS_MAX_COUNT = 5
        /**
         * DataStore key that holds the favourite ids string. It is read as a flow while started
         * and read once on each repository update.
         */
        private const val KEY_FAVORITE_SI_MISSIONS = "favorite_si_missions_ids"

        /**
         * Folder name used when no selected path, task or mission yields a name with at least one
         * letter or digit.
         */
        private const val DEFAULT_MISSION_FOLDER_NAME = "AutoflyMission"
    }

    // Only create, start, stop and destroy are acted on. Resume and pause events fall through to
    // Unit, so callers must attach this observer to a lifecycle that emits ON_CREATE first.
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_START -> onStart()
                Lifecycle.Event.ON_STOP -> onStop()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> Unit
            }
        }
    }

    // Written by loadAndStartMission just before the SDK load and read by onMissionStarted to save
    // the start history under the same name.
    private var missionFolderName = ""

    /** True if the user pressed stop. */
    private var isUserStoppedMission = false

    // When true, loadAndStartMission waits one second after a successful load and starts the
    // mission itself if it can. When false, it returns false and leaves startOnReadyToExecute set,
    // so the start comes from onUploadStateChange on READY_TO_EXECUTE.
    protected open val loadFunctionLoadsMissionOnCallback = true

    // Written by the favourite-update helpers in this module, and exposed read-only through
    // favoriteSIFlow and the favoriteSIMissions snapshot.
    internal val _favoriteSIFlow = MutableStateFlow<List<MissionUIWrapper>>(emptyList())
    val favoriteSIFlow: StateFlow<List<MissionUIWrapper>> = _favoriteSIFlow.asStateFlow()

    // Always holds the most recently queued exposure job. Each new job is handed the one before
    // it.
    private var exposureCompensationJob: Job? = null


    // Fires on repository updates and on every UI event
    val missionsUpdateEvent: Flow<Unit>
        get() = merge(
            missionsRepository.missionsUpdateEvent,
            missionUIManager.uiEvent.map { }
        )

    // Null when no user is loaded in the user repository.
    val userId: String?
        get() = userRepository.user?.id

    val originSelectedMission: Mission?
        get() = statusManager.originSelectedMission

    // Status, selected mission and load state are all owned by statusManager. This property and
    // originSelectedMission are only views of it.
    val missionStatus: MissionStatus
        get() = statusManager.missionStatus

    // Passes the previously queued job to the two-argument overload along with the action, so
    // every request has a reference to its predecessor. The new job then replaces it in the field.
    private fun enqueueExposureCompensation(action: MissionActionWithParam) {
        val prev = exposureCompensationJob
        exposureCompensationJob = defaultCoroutineScope.launch(defExpHandler) {
            enqueueExposureCompensation(prev, action)
        }
    }

    // Shared with the repository. loadAndStartMission sets it, and startMissionSuspend,
    // stopMissionSuspend and a failed load clear it. onUploadStateChange starts the mission only
    // while it is true.
    val startOnReadyToExecute: Boolean
        get() = missionsRepository.startOnReadyToExecute

    val uiState: MissionUIState
        get() = missionUIManager.uiState

    val uiStateFlow: Flow<MissionUIState>
        get() = missionUIManager.uiStateFlow

    val missionConfig: LocalMissionConfig
        get() = configManager.missionConfig

    // The config is initialised before the listeners because the event filter in initListeners
    // reads configManager on every emission. The team-reset check runs asynchronously and may call
    // onSignedOut after the listeners are already running.
    open fun onCreate() {
        configManager.initConfig()
        checkIfNeedReset()
        initListeners()
        remainingTimeManager.init()
    }

    // Also reached from onSignedOut. The waypoint manager and remaining-time manager are torn down
    // before the scopes, whose jobs include the listeners from initListeners.
    open fun onDestroy() {
        waypointManager.onDestroy()
        remainingTimeManager.destroy()
        cancelScopes()
    }

    // Refreshes the API list, the default API and the heading modes from the current waypoint
    // manager. The existing config values are kept where the manager reports null. The callback
    // and polling are then attached for the time the lifecycle is started.
    open fun onStart() {
        val newMissionConfig = missionConfig.copy(
            currentAPI = waypointManager.defaultMissionAPI ?: missionConfig.currentAPI,
            availableAPIs = waypointManager.availableAPIs ?: missionConfig.availableAPIs,
            availableHeadingModes = getAvailableHeadingModes(),
        )
        configManager.updateConfig(config = newMissionConfig)
        waypointManager.waypointManagerCallbackListener = baseWaypointManagerCallback
        startUpdatingMissionStatus()
        // The old collector is cancelled first, so repeated onStart calls never leave two
        // collectors updating the favourites.
        favoriteSIMissionsListeningJob.cancelCoroutine()
        favoriteSIMissionsListeningJob = dataStoreRepository.getStringFlow(KEY_FAVORITE_SI_MISSIONS)
            .distinctUntilChanged()
            .onEach { updateFavoriteSIMissions(it) }
            .catch { it.printStackTrace() }
            .launchIn(ioCoroutineScope)
    }

    // Mirrors onStart: the callback, the status polling and the favourites collector are all
    // released, so no mission UI updates run while stopped.
    open fun onStop() {
        waypointManager.waypointManagerCallbackListener = null
        stopUpdatingMissionStatus()
        favoriteSIMissionsListeningJob.cancelCoroutine()
        favoriteSIMissionsListeningJob = null
    }

    // Subclasses override this to apply exposure compensation on their SDK. The base version
    // reports failure.
    open suspend fun applyExposureCompensation(param: ExposureCompensationParam): Boolean = false

    // Subclasses override this to create a media folder. The base version reports failure, and the
    // result is ignored where it is called after a mission ends.
    open suspend fun createMediaFolder(folderName: String): Boolean = false

    //region FavoriteSIMissions


    val favoriteSIMissions
        get() = _favoriteSIFlow.value

    private var favoriteSIMissionsListeningJob: Job? = null


    // Mirrors the user's unit setting from userConfigManager. It stays false until the first
    // emission arrives.
    internal var isMetric: Boolean = false

    // Launches every long-lived collector once, from onCreate. Each ends with catch, so an
    // exception thrown inside its onEach completes that collector, and it is not relaunched here.
    private fun initListeners() {
        // Reload missions when the network state changes or on selected app events
        merge(
            networkConnectivityManager.isNetworkAvailableFlow,
            eventsManager.eventFlow.filter {
                // Rebuilt for every emitted event and matched with contains. The refresh event it
                // waits for, IMU with calibration completed or SYS, is chosen by configManager at
                // that moment.
                listOfNotNull(
                    AutoflyEvent.VisibilityAppeared,
                    AutoflyEvent.VisibilityReAppeared,
                    if (configManager.useSystemIDTest()) {
                        AutoflyEvent.IMURefreshed(calibrationCompleted = true)
                    } else {
                        AutoflyEvent.SYSRefreshed
                    },
                    AutoflyEvent.MissionEnabled(true),
                    AutoflyEvent.GeofenceRTHCanceled,
                ).contains(it)
            }
        ).throttleLatest(500).onEach {
            // Network-lost emissions also pass the throttle but do nothing. With the mission view
            // closed, a one-second delay comes first. loadMissions with default arguments returns
            // early once the repository reports loaded, so these triggers only fill a repository
            // that has not loaded yet.
            if (networkConnectivityManager.isNetworkAvailable()) {
                if (uiState.missionViewOpened.not()) {
                    delay(1000)
                }
                loadMissions()
            }
        }.catch {
            d(LogTag.MISSION, it) { "missionManager.isNetworkAvailableFlow()" }
        }.launchIn(defaultCoroutineScope)

        // Each connection attaches the callback, initialises the waypoint manager and restarts
        // polling. A disconnect removes the status listener and stops polling, so missionStatus
        // stays frozen until the product reconnects.
        djiManager.isProductConnectedFlow.onEach {
            if (it) {
                waypointManager.waypointManagerCallbackListener = baseWaypointManagerCallback
                waypointManager.init()
                startUpdatingMissionStatus()
            } else {
                waypointManager.removeStatusListener()
                waypointManager.waypointManagerCallbackListener = null
                stopUpdatingMissionStatus()
            }
        }.catch {
            d(LogTag.MISSION, it) { "djiManager.isProductConnectedFlow()" }
        }.launchIn(defaultCoroutineScope)

        // Keeps the waypoint manager's restarting flag equal to the UI state on every UI state
        // emission, including emissions where the flag did not change.
        missionUIManager.uiStateFlow.onEach {
            waypointManager.isRestartingMission = it.isRestartingMission
        }.catch {
            d(LogTag.MISSION, it) { "missionUIManager.isRestartingMissionFlow()" }
        }.launchIn(defaultCoroutineScope)

        // A team change is handled exactly like a sign-out: teardown plus a repository reset.
        teamsManager.teamChangeEvent.onEach { onSignedOut() }.catch {
            d(LogTag.MISSION, it) { "teamsManager.signOutEvent()" }
        }.launchIn(defaultCoroutineScope)

        // Only API changes reach the subclass, and other config events are ignored here.
        configManager.configChangeEvent.onEach {
            when (it) {
                is ConfigEvent.ApiChangeEvent -> {
                    onApiChanged()
                }

                else -> {}
            }
        }.catch {
            d(LogTag.MISSION, it) { "missionManager.configChangeEvent()" }
        }.launchIn(defaultCoroutineScope)

        // On a geofence violation a running (not paused) mission is stopped before warning the user
        taskGeofenceManager.statusFlow.onEach { geofencingStatus ->
            if (geofencingStatus is GeofencingStatus.Violation) {
                // GeofenceViolation is always raised first. What follows depends on whether a
                // mission is started and, if so, whether it is paused.
                eventsManager.provideEvent(AutoflyEvent.GeofenceViolation)

                // A paused mission is left as it is and isMissionStopped stays false. A running
                // one is stopped, and isMissionStopped then reflects whether the stop succeeded.
                // So a failed stop produces the same "outside area" warning as a paused mission.
                if (statusManager.missionStatus.isStarted) {
                    val isMissionStopped = if (statusManager.missionStatus.isPaused) {
                        false
                    } else {
                        stopMissionSuspend()
                    }
                    when (geofencingStatus.type) {
                        GeofenceViolationType.GEOFENCE_VIOLATION -> {
                            val message = if (isMissionStopped) {
                                R.string.mission_has_been_stopped_geofence_breach
                            } else {
                                R.string.geofence_outside_safe_area
                            }
                            toastUtils.showToast(message)

                            val audioResId = if (isMissionStopped) {
                                R.raw.warning_mission_stopped_geofence
                            } else {
                                R.raw.warning_outside_designated_flight_zone
                            }
                            audioUtil.playAudio(audioResId)
                        }

                        GeofenceViolationType.MAX_DISTANCE_VIOLATION -> {
                            val message = if (isMissionStopped) {
                                R.string.mission_has_been_stopped_max_distance_breach
                            } else {
                                R.string.geofence_outside_max_distance
                            }
                            toastUtils.showToast(message)

                            val audioResId = if (isMissionStopped) {
                                R.raw.warning_mission_stopped_max_distance
                            } else {
                                R.raw.warning_beyond_max_distance_limit
                            }

                            audioUtil.playAudio(audioResId)
                        }
                    }
                } else {
                    // With no mission started, only the warning for the violation type is shown
                    // and played, and nothing is stopped.
                    when (geofencingStatus.type) {
                        GeofenceViolationType.GEOFENCE_VIOLATION -> {
                            toastUtils.showToast(R.string.geofence_outside_safe_area)
                            audioUtil.playAudio(R.raw.warning_outside_designated_flight_zone)
                        }
                        GeofenceViolationType.MAX_DISTANCE_VIOLATION -> {
                            toastUtils.showToast(R.string.geofence_outside_max_distance)
                            audioUtil.playAudio(R.raw.warning_beyond_max_distance_limit)
                        }
                    }
                }
            }
        }.catch {
            d(LogTag.MISSION, it) { "taskGeofenceManager.statusFlow()" }
        }.launchIn(defaultCoroutineScope)

        // Repeated reminders during a violation. The geofence type plays the return-to-zone audio,
        // and every other violation type plays the max-distance audio.
        taskGeofenceManager.periodicStatusFlow.onEach {
            when (it) {
                is GeofencingStatus.Violation -> {
                    val resId = if (it.type == GeofenceViolationType.GEOFENCE_VIOLATION) {
                        R.raw.warning_return_to_designated_flight_zone
                    } else {
                        R.raw.warning_return_immediately_max_distance
                    }
                    audioUtil.playAudio(resId)
                }

                else -> {}
            }
        }.catch {
            d(LogTag.MISSION, it) { "taskGeofenceManager.periodicStatusFlow" }
        }.launchIn(defaultCoroutineScope)

        // Every geofencing event is toasted by its visible name. Cancelling RTH outside the
        // geofence also raises an app event, and initListeners' own reload trigger listens for
        // that event.
        taskGeofenceManager.eventFlow.onEach {
            if (it is GeofencingEvent.RTHCanceledOutsideGeofence) {
                eventsManager.provideEvent(AutoflyEvent.GeofenceRTHCanceled)
            }

            toastUtils.showToast(it.visibleNameRes())
        }.catch {
            d(LogTag.MISSION, it) { "taskGeofenceManager.eventFlow" }
        }.launchIn(defaultCoroutineScope)

        // Stores the unit setting in isMetric on every emission from userConfigManager.
        userConfigManager.isMetricSystemFlow.onEach {
            isMetric = it
        }.catch {
            d(LogTag.MISSION, it) { "userConfigManager.isMetricSystemFlow()" }
        }.launchIn(defaultCoroutineScope)

        // Re-reads the favourite ids on each repository update, because the stored ids stay the
        // same while the mission entries they point to may change.
        missionsRepository.missionsUpdateEvent.onEach {
            val idsJson = dataStoreRepository.getString("favorite_si_missions_ids")
            updateFavoriteSIMissions(idsJson)
        }.catch {
            d(LogTag.MISSION, it) { "missionsRepository.missionsUpdateEvent" }
        }.launchIn(ioCoroutineScope)
    }

    // Delayed job that creates a manual media folder after a mission ends. It is cancelled
    // whenever a new mission is loaded or started.
    private var mediaFolderResetJob: Job? = null

    // Pushes a copy of the current config back to configManager, then calls loadMissions. That
    // call does nothing if the repository already reports loaded.
    fun onMissionViewOpen() {
        configManager.updateConfig(config = missionConfig.copy())
        loadMissions()
    }

    // Shared by the SDK pause callback and an obstacle interruption. The drone is assumed to be on
    // route, so the history is always saved with no stopped-at waypoint.
    private fun handleMissionPauseEvent() {
        if (!uiState.missionViewOpened) {
            toastUtils.showToast(context.getString(R.string.mission_paused))
        }
        eventsManager.provideEvent(
            AutoflyEvent.MissionPaused(missionStatus.selectedMission)
        )
        saveMissionHistory(isPaused = true)
    }

    // Finishing while a restart is in progress skips the reset steps, so the restart keeps its
    // config and screen. The last-flight time and the preview update happen in every case.
    private fun handleMissionFinishedEvent(isStopped: Boolean, error: Throwable? = null) {
        Timber.tag(TAG).i("onMissionFinished: isStopped $isStopped; error = ${error?.message}")

        // Recorded against the original mission id, so a route rebuilt with a start index or
        // reversal still counts toward the stored mission.
        lastFlightManager.updateMissionLastFlightTime(originSelectedMission?.id)
        // isRestartingMission is set by restartOriginalMissionFromIndex before it stops the
        // mission, which is what routes that stop around this block.
        if (!uiState.isRestartingMission) {

            if (!uiState.missionViewOpened) {
                toastUtils.showToast(
                    context.getString(
                        if (isStopped) R.string.mission_stoped else R.string.mission_finished
                    )
                )
            }
            // Must run before the index is cleared below, because the stopped-at waypoint is
            // computed from currentTargetWaypointIndex.
            saveMissionHistory(isStopped = isStopped)
            missionsRepository.currentTargetWaypointIndex = null

            // The next start defaults to the first waypoint. The reversal flag is kept and
            // reapplied to the route just below.
            configManager.updateConfig(
                config = missionConfig.copy(
                    startWaypointIndex = 0,
                    startOption = MissionStartOption.FromFirstWaypoint
                )
            )

            // Restore the selected mission's route from a copy of the original, reversed if the config says so
            if (originSelectedMission?.isSI != true) {
                val isRouteReversed = missionConfig.isMissionRouteReversed
                originSelectedMission?.let { mission ->
                    mission.copyMission().also { newMission ->
                        if (isRouteReversed) {
                            newMission.route = newMission.route?.reversed()
                        }
                        statusManager.updateSelectedMissionRoute(newMission)
                    }
                }
            }

            // Back to the default mission list screen.
            updateUIScreen(missionUIManager.defaultSelectMissionsScreen)
            cancelMediaFolderReset()
            // Waits one second and then suspends until the drone reports recording. If no mission
            // has started by then, it creates the manual folder. A mission loaded or started in
            // the meantime cancels this job.
            mediaFolderResetJob = defaultCoroutineScope.launch(defExpHandler) {
                delay(1000)
                // wait that the drone starts recording
                djiManager.isRecordingFlow.first { it }

                if (!statusManager.missionStatus.isStarted) {
                    createMediaFolder("Manual")
                }
            }

            (defaultCoroutineScope).launch {
                // MissionFinished is always raised. FlightTaskFinished follows 200 ms later, but
                // only for a selected, non-manual task.
                eventsManager.provideEvent(
                    AutoflyEvent.MissionFinished(
                        missionStatus.selectedMission?.copyMission(),
                        isStopped
                    )
                )
                if (flightTasksManager.selectedTask == null) return@launch
                if (flightTasksManager.selectedTask?.isManual == true) return@launch
                delay(200)
                eventsManager.provideEvent(
                    AutoflyEvent.FlightTaskFinished(
                        flightTasksManager.selectedTask?.copyTask(),
                        isStopped
                    )
                )
            }
        }
        // Smart inspection missions keep their current preview. The others have it refreshed from
        // the original mission with a forced update.
        if (missionStatus.selectedMission?.isSI == true) return
        missionPreviewManager.updatePreviewMission(
            mission = originSelectedMission,
            forceUpdate = true
        )
    }

    private fun cancelMediaFolderReset() {
        mediaFolderResetJob.cancelCoroutine()
        mediaFolderResetJob = null
    }

    // Errors are swallowed. A finish or stop is saved only when the drone position lies on the
    // selected mission's route, while a pause is always saved. The waypoint is passed only for
    // stops.
    private fun saveMissionHistory(isPaused: Boolean = false, isStopped: Boolean = false) =
        runCatching {
            val isDroneOnMissionRoute = isPaused || isDroneOnMissionRoute(
                dronePosition = djiManager.aircraftLocation3D?.asAutoflyLocation2D(),
                mission = statusManager.missionStatus.selectedMission
            )
            if (isDroneOnMissionRoute) {
                // Converts the run's target index back to the original route. For example, target
                // 3 with a start index of 2 gives 5, or 4 when the start option is
                // FromLastLocation.
                val indexDiff = if (missionConfig.startOption is MissionStartOption.FromLastLocation) -1 else 0
                val startIndexDiff = missionConfig.startOptionWaypointIndex
                val currentTargetIndex = if (isStopped){
                    missionsRepository.currentTargetWaypointIndex?.plus(startIndexDiff + indexDiff)
                }else{
                    null
                }

                missionHistoryRecorder.saveMissionHistoryOnEnd(
                    missionId = originSelectedMission?.id,
                    stoppedAtWaypoint = currentTargetIndex,
                )
            }

        }

    // Fire-and-forget wrapper. Its result is discarded, so callers that need it use the suspend
    // version.
    fun onStartMissionConfirmed() =
        defaultCoroutineScope.launch(defExpHandler) { onStartMissionConfirmedSuspend() }




    // Returns whether the mission started. A second confirmation while isMissionStarting is set is
    // refused with a toast. On every path that reaches the end, isMissionStarting is cleared and a
    // successful start moves the assigned task to in progress.
    suspend fun onStartMissionConfirmedSuspend(): Boolean {
        if (uiState.isMissionStarting) {
            toastUtils.showToast(R.string.mission_is_starting)
            return false
        }
        missionUIManager.handleMissionConfirmedEvent()
        var missionStarted = false
        if (!uiState.missionViewOpened) {
            toastUtils.showToast(R.string.starting_mission)
        }
        // Smart inspection missions are always reloaded. Their route comes from projecting the
        // selected template or, with no template, from modifying the original route, and it is
        // then cut at the start index.
        if (missionStatus.selectedMission?.isSI() == true) {
            val originalMission = originSelectedMission?.let { it.copyMission() }

            val selectedTemplate = statusManager.selectedTemplate
            val resultRoute = if (selectedTemplate != null) {
                smartInspectionManager.projectTemplate(selectedTemplate)
            } else {
                originalMission?.let { smartInspectionManager.getModifiedRoute(it.missionRoute) }
            }

            // Either a missing original or a failed projection aborts. isMissionStarting must be
            // cleared here, because this early return skips the reset at the end.
            if (originalMission == null || resultRoute == null) {
                missionUIManager.uiState = missionUIManager.uiState.copy(isMissionStarting = false)
                toastUtils.showToast(R.string.error_happened)
                return false
            }
            val newMission = originalMission.copyWithNewRoute(
                newRoute = resultRoute,
                startIndex = missionConfig.startOptionWaypointIndex
            )
            updateMissionRoute(newMission)
            missionStarted = loadAndStartMission(newMission)
        } else {
            // A mission already in the SDK that starts from waypoint 0 is started as it is. Any
            // other case rebuilds the route from the original and loads it again. The
            // if-expression's value is the start result in both branches.
            missionStarted = if (missionStatus.isLoadedToSdk && missionConfig.startOptionWaypointIndex == 0) {
                startMissionSuspend()
            } else {
                val originalMission = originSelectedMission?.let { it.copyMission() }
                val resultRoute = when {
                    // Reversal here follows the start option's own flag, not the config's
                    // isMissionRouteReversed.
                    missionConfig.startOptionRouteReversed -> originalMission?.missionRoute?.let { it.copyRoute()?.reversed() }
                    else -> originalMission?.missionRoute?.let { it.copyRoute() }
                }
                if (originalMission == null) {
                    missionUIManager.uiState = missionUIManager.uiState.copy(isMissionStarting = false)
                    toastUtils.showToast(R.string.error_happened)
                    return false
                }
                // A missing route becomes an empty list. The start location from the config is
                // passed along with the start index.
                val newMission = originalMission.copyWithNewRoute(
                    newRoute = resultRoute ?: emptyList(),
                    startIndex = missionConfig.startOptionWaypointIndex,
                    startLocation = missionConfig.startOptionMissionLocation
                )
                updateMissionRoute(newMission)
                loadAndStartMission(newMission)
            }
        }
        Timber.tag(TAG).i("onStartMissionConfirmed started = $missionStarted")
        missionUIManager.uiState = missionUIManager.uiState.copy(isMissionStarting = false)
        if (missionStarted) {
            startTaskAssignedToMission()
        }
        return missionStarted
    }

    // Runs only after a successful start. The ids are compared with ==, so a task whose mission id
    // matches the selected one moves to IN_PROGRESS, and two null ids also count as a match.
    private fun startTaskAssignedToMission() {
        val selectedTaskCopy = flightTasksManager.selectedTask
            ?: return
        val isTaskMissionEqualsToCurrentMission = selectedTaskCopy.mission?.id == missionStatus.selectedMission?.id
        if (isTaskMissionEqualsToCurrentMission) {
            flightTasksManager.changeTaskStatus(
                taskId = selectedTaskCopy.id,
                newStatus = UserTaskStatus.IN_PROGRESS,
            )
        }
    }

    // The index is taken against the original route, after reversal when the config says so. Any
    // throw yields false, and isMissionStarting is cleared on every path, including after
    // exceptions.
    private suspend fun startOriginalMissionFromIndex(index: Int): Boolean {
        val result = runCatching {
            val isRouteReversed = missionConfig.isMissionRouteReversed
            val originalMission = originSelectedMission?.let { it.copyMission() }
            // The stored route is reversed on the copy before the mission route is derived from it
            if (isRouteReversed) {
                originalMission?.let { it.route = it.route?.reversed() }
            }
            if (originalMission == null) {
                missionUIManager.uiState = missionUIManager.uiState.copy(
                    isMissionStarting = false,
                )
                updateUIScreen(missionUIManager.defaultSelectMissionsScreen)
                toastUtils.showToast(R.string.error_happened)
                return@runCatching false
            }
            val resultRoute = originalMission.missionRoute?.let { it.copyRoute() }
            val newMission = originalMission.copyWithNewRoute(
                newRoute = resultRoute ?: emptyList(),
                startIndex = index
            )
            updateMissionRoute(newMission)
            // The config records FromLastWaypoint at this index, so the history and a later
            // restart can convert plan indices back to original ones.
            configManager.updateConfig(
                missionConfig.copy(
                    startWaypointIndex = index,
                    startOption = MissionStartOption.FromLastWaypoint(
                        waypointIndex = index,
                        isReversed = missionConfig.isMissionRouteReversed
                    )
                )
            )
            val missionStarted = loadAndStartMission(newMission)
            missionUIManager.uiState = missionUIManager.uiState.copy(
                isMissionStarting = false,
            )
            // On success the preview shows the rebuilt mission. On failure the user is returned to
            // the mission list.
            if (missionStarted) {
                missionPreviewManager.updatePreviewMission(statusManager.missionStatus.selectedMission, true)
            } else {
                updateUIScreen(missionUIManager.defaultSelectMissionsScreen)
            }
            missionStarted
        }.getOrNull()
        missionUIManager.uiState = missionUIManager.uiState.copy(
            isMissionStarting = false,
        )
        return result ?: false
    }



    // --- Mission control ---

    private suspend fun loadAndStartMission(mission: Mission): Boolean {
        // Returns true only when the mission was started here. The geofence check comes first, and
        // an AGL mission whose transform fails is reported and aborted before anything is loaded.
        if (!checkGeofenceAndShowError()) return false
        val missionToStart = if (mission.isAGL) {
            // getOrElse is inline, so the return inside it leaves loadAndStartMission with false.
            val transformedMission = elevationsManager.getAglTransformedMission(mission.copyMission()).getOrElse { throwable ->
                reportAglTransformationFailure(mission.id, throwable)
                return false
            }
            updateMissionRoute(transformedMission)
            transformedMission
        } else {
            mission
        }
        // Set before the SDK load so that a READY_TO_EXECUTE callback arriving during or after the
        // load can start the mission. A stale media-folder job is cancelled for the same reason.
        missionsRepository.startOnReadyToExecute = true
        cancelMediaFolderReset()
        Timber.tag(TAG).i("loadAndStartMission: ${missionToStart.missionName}")

        // A new folder name is computed for each load and stored in the config. onMissionStarted
        // reuses it for the start history.
        missionFolderName = missionFolderName()
        val newMissionConfig = missionConfig.copy(folderName = missionFolderName)
        configManager.updateConfig(newMissionConfig)

        // A null or empty result means success. Anything else is the error text shown to the user,
        // and the auto-start flag is cleared.
        val loadResult = waypointManager.loadMissionToSDK(missionToStart, missionFolderName)
        Timber.tag(TAG).i("loadAndStartMission loadMissionToSDK result = $loadResult; mission state = ${missionStatus.status.name}")
        if (!loadResult.isNullOrEmpty()) {
            Timber.tag(TAG).i("loadAndStartMission error = $loadResult, return false")
            toastUtils.showToast(loadResult)
            missionsRepository.startOnReadyToExecute = false
            return false
        } else {
            Timber.tag(TAG).i("loadAndStartMission startOnReadyToExecute = true")
        }
        if (!loadFunctionLoadsMissionOnCallback) {
            return false
        }
        Timber.tag(TAG).i("loadAndStartMission loadFunctionLoadsMissionOnCallback = true, wait for a second and start")
        // Gives the SDK one second to reach a startable state. If the mission still cannot start,
        // false is returned, and the start is left to the upload callback while the flag stays
        // set.
        delay(1000L)
        Timber.tag(TAG).i("loadAndStartMission after 1 sec status = ${missionStatus.status.name}")
        if (missionStatus.canStart) {
            missionsRepository.startOnReadyToExecute = false
            Timber.tag(TAG).i("loadAndStartMission after 1 sec starting mission")
            return startMissionSuspend()
        } else {
            return false
        }
    }

    // Always raises the failure event and a toast. The message is chosen by failure type: a
    // network issue or an unavailable elevation, a missing route, and every other failure,
    // including non-AglTransformFailure throwables, maps to the generic transformation error.
    private fun reportAglTransformationFailure(missionId: String, failure: Throwable) {
        val aglFailure = failure as? AglTransformFailure
        Timber.tag(TAG).e(failure, "AGL transformation failed for mission $missionId")
        eventsManager.provideEvent(AutoflyEvent.MissionAglTransformationFailed(
            missionId = missionId,
            reason = aglFailure?.reason,
        ))
        val errorMessage = when (aglFailure) {
            is AglTransformFailure.ElevationUnavailable ->
                if (aglFailure.isNetworkIssue) R.string.error_agl_no_connection else R.string.error_agl_elevation_unavailable
            is AglTransformFailure.NoRoute -> R.string.error_agl_mission_has_no_route
            else -> R.string.error_agl_mission_transformation
        }
        toastUtils.showToast(errorMessage)
    }

    /** Reports a failed user command via events. */
    internal fun reportCommandFailure(command: String, error: String?) {
        // The command names used in this class are start, stop, resume and pause.
        eventsManager.provideEvent(AutoflyEvent.MissionCommandFailed(
            command = command,
            error = error
        ))
    }

    // Returns true when the start command succeeds. It clears the auto-start flag and the
    // user-stop flag before sending, so later finish callbacks are handled again. Blocked geofence
    // status or a command error returns false.
    suspend fun startMissionSuspend(): Boolean {
        Timber.tag(TAG).i("startMission")
        if (!checkGeofenceAndShowError()) return false
        missionsRepository.startOnReadyToExecute = false
        isUserStoppedMission = false
        cancelMediaFolderReset()

        // Stays at the generic error unless the start command reports its own result
        var errorMsg: String? = context.getString(R.string.error_happened)
        // supervisorScope waits for the launcher's children. errorMsg keeps the generic error
        // unless the launcher overwrites it, and a null or empty result means success.
        supervisorScope {
            errorMsg = startMissionSafeLaunchOrElse(errorMsg)
        }
        val error = errorMsg
        if (!error.isNullOrEmpty()) {
            reportCommandFailure("start", error)
            toastUtils.showToast(error)
            return false
        }

        // The UI is switched to the started state only after the command succeeded.
        missionUIManager.handleMissionSuccessStartedMission()
        if (!uiState.missionViewOpened) {
            toastUtils.showToast("Mission started!")
        }
        return true
    }

    // Returns the launched job, so a caller can wait for the stop to finish.
    fun stopMission(): Job = defaultCoroutineScope.launch(defExpHandler) { stopMissionSuspend() }

    // isUserStoppedMission is set before the command so that a later onMissionFinished is ignored.
    // Mission info is disabled whatever the outcome. It returns true only when the stop reported
    // no error, which restart and geofence handling rely on.
    suspend fun stopMissionSuspend(): Boolean {
        Timber.tag(TAG).i("stopMission")
        missionsRepository.startOnReadyToExecute = false
        isUserStoppedMission = true

        var errorMsg: String? = context.getString(R.string.error_happened)
        supervisorScope {
            errorMsg = stopMissionSafeLaunchOrElse(errorMsg)
        }
        val error = errorMsg

        missionUIManager.disableMissionInfo()

        if (!error.isNullOrEmpty()) {
            reportCommandFailure("stop", error)
            toastUtils.showToast(error)
        }
        return error.isNullOrEmpty()
    }

    fun resumeMission(): Job = defaultCoroutineScope.launch(defExpHandler) { resumeMissionSuspend() }

    // Resume is refused while the geofence status blocks starting. Any error is reported and
    // toasted, and the result is true only when no error text came back.
    private suspend fun resumeMissionSuspend(): Boolean {
        if (!checkGeofenceAndShowError()) return false

        var errorMsg: String? = context.getString(R.string.error_happened)
        supervisorScope {
            errorMsg = resumeMissionSafeLaunchOrElse(errorMsg)
        }
        val error = errorMsg
        if (!error.isNullOrEmpty()) {
            reportCommandFailure("resume", error)
            toastUtils.showToast(error)
        }
        return error.isNullOrEmpty()
    }



    // MISSIONS
    fun pauseMission() =
        defaultCoroutineScope.launch(defExpHandler) {
            // The Boolean result is dropped, and failures only surface as a toast and a failure
            // event.
            pauseMissionSuspend()
        }

    // Unlike start and resume, pause sends the command without a geofence check.
    private suspend fun pauseMissionSuspend(): Boolean {
        // Stays the generic error unless the pause command reports back
        var pauseResult: String? = context.getString(R.string.error_happened)
        supervisorScope {
            pauseResult = pauseMissionSafeLaunchOrElse(pauseResult)
        }

        val pauseError = pauseResult
        if (!pauseError.isNullOrEmpty()) {
            reportCommandFailure(command = "pause", error = pauseError)
            toastUtils.showToast(pauseError)
        }

        return pauseError.isNullOrEmpty()
    }

    // Single toggle for a pause/resume control. The choice is made inside the coroutine, against
    // the status at that time.
    fun pauseOrResumeMission() = defaultCoroutineScope.launch(defExpHandler) {
        pauseOrResumeMissionSuspend()
    }

    // States that cannot be paused are stopped, a mission in progress is paused, and any other
    // state is resumed. Only the resume branch clears isRestartingMission.
    private suspend fun pauseOrResumeMissionSuspend() {
        if (missionStatus.status.needStopOnPause()) {
            stopMissionSuspend()
        } else if (missionStatus.isInProgress()) {
            pauseMissionSuspend()
        } else {
            resumeMissionSuspend()
            missionUIManager.uiState = missionUIManager.uiState.copy(
                isRestartingMission = false
            )
        }
    }

    // Plan indices count from the start waypoint of the current run. For example, after a start
    // from waypoint 4, plan index 2 becomes original index 6.
    fun restartCurrentMissionFromIndex(index: Int) {
        Timber.tag(TAG).d("restartCurrentMissionFromIndex index = $index")
        //INFO for plan mission index == original mission index
        restartOriginalMissionFromIndex(index + missionConfig.startOptionWaypointIndex)
    }

    // Restarts by stopping, waiting 500 ms and starting again from the original route at this
    // index. A mission that is not started, a geofence block or a failed stop each reset the
    // restarting state, and the last two also show an error where applicable.
    fun restartOriginalMissionFromIndex(index: Int) {
        Timber.tag(TAG).d("restartOriginalMissionFromIndex index = $index")

        if (!missionStatus.isStarted) {
            missionUIManager.uiState = missionUIManager.uiState.copy(isRestartingMission = false)
            configManager.updateConfig(
                missionConfig.copy(
                    startWaypointIndex = 0,
                    startOption = MissionStartOption.FromFirstWaypoint
                )
            )
            toastUtils.showToast(R.string.error_happened)
            return
        }

        // Clears isRestartingMission on any throw so the UI does not stay stuck in processing.
        mainCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
            missionUIManager.uiState = missionUIManager.uiState.copy(isRestartingMission = false)
        }) {
            val isAllowedInGeofence = checkGeofenceAndShowError()

            if (!isAllowedInGeofence) {
                missionUIManager.uiState = missionUIManager.uiState.copy(
                    isRestartingMission = false,
                )
                return@launch
            }

            // Set before the stop so that handleMissionFinishedEvent skips its reset of the
            // config, screen and history for this stop.
            missionUIManager.uiState = missionUIManager.uiState.copy(
                isRestartingMission = true
            )

            val isStopped = stopMissionSuspend()
            if (!isStopped) {
                missionUIManager.uiState = missionUIManager.uiState.copy(
                    isRestartingMission = false
                )
                configManager.updateConfig(
                    missionConfig.copy(
                        startWaypointIndex = 0,
                        startOption = MissionStartOption.FromFirstWaypoint
                    )
                )
                toastUtils.showToast(R.string.error_happened)
                return@launch
            }

            val mission = missionStatus.selectedMission
            eventsManager.provideEvent(
                AutoflyEvent.MissionRestartedFromWaypoint(
                    missionId = mission?.id,
                    waypointIndex = index
                )
            )

            // Gives the SDK time to leave the stopped state before the new load.
            delay(500)
            startOriginalMissionFromIndex(index)
        }
    }



    private var statusUpdateJob: Job? = null
    private var missionReverseJob: Job? = null

    // Returns true when a mission or template with this id was selected. A null id or a started
    // mission refuses. The flight-task tab is switched to match the mission type before selection.
    suspend fun onMissionSelectedFromRemoteCockpit(id: String?): Boolean {
        Timber.tag(TAG).i("onMissionSelectedFromRemoteCockpit id = $id")

        if (id == null) return false
        if (missionStatus.isStarted) return false

        val mission = missionsRepository.getMissionById(id)
        if (mission != null) {
            // The mapping types each share one tab. Any type not listed falls back to TASKS.
            val type = when (mission.missionType) {
                MissionTypeDTO.WAYPOINT -> FlightTasksUIType.WAYPOINTS
                MissionTypeDTO.CORRIDOR -> FlightTasksUIType.CORRIDOR
                MissionTypeDTO.SMART_INSPECT -> FlightTasksUIType.SMART_INSPECT
                MissionTypeDTO.MAPPING_2D,
                MissionTypeDTO.MAPPING_3D,
                MissionTypeDTO.MAPPING_STRIP -> FlightTasksUIType.MAPPING
                else -> FlightTasksUIType.TASKS
            }
            missionUIManager.onFlightTaskTypeChange(type)
            onMissionSelected(mission.copyMission())
            return true
        }

        // Not a stored mission, the id may belong to a smart inspect template
        val template = missionsRepository.getSmartInspectTemplate(id)
        if (template != null) {
            missionUIManager.onFlightTaskTypeChange(FlightTasksUIType.SMART_INSPECT)
            onTemplateSelected(template)
            return true
        }

        Timber.tag(TAG).i("onMissionSelectedFromRemoteCockpit mission not found")
        return false
    }

    // A repeated call while the repository reports loaded does nothing, unless forceLoad is set or
    // a specific type is requested.
    fun loadMissions(forceLoad: Boolean = false, type: MissionLoadingType? = null) {
        if (missionsRepository.loadingState.isLoaded && !forceLoad && type == null) {
            return
        }

        ioCoroutineScope.launch(defExpHandler) {
            missionsRepository.loadMissions(type, forceLoad)
        }
    }

    // Starts from an empty list, so the result is empty if loadMissionUIItems leaves the reference
    // unchanged.
    suspend fun getMissionUIItems(): List<MissionUIWrapper> {
        val result = Ref.ObjectRef<List<MissionUIWrapper>>().apply { element = emptyList() }
        loadMissionUIItems(result)
        return result.element
    }


    // Tries the repository mission first, then a smart inspection template. If neither exists, the
    // selection is cleared with null. Errors are only logged.
    fun onMissionSelected(id: String) {
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            val mission = missionsRepository.getMissionById(id, false)
            if (mission != null) {
                onMissionSelected(mission.copyMission())
                return@launch
            }

            val template = missionsRepository.getSmartInspectTemplate(id)
            if (template != null) {
                onTemplateSelected(template)
                return@launch
            }

            onMissionSelected(null)
        }
    }

    // Selecting the same template again does nothing. The preview route comes from a preview
    // projection, and a failed projection yields a mission with an empty route. Reversal is turned
    // off for the new selection.
    private fun onTemplateSelected(template: SmartInspectTemplate) {
        if (originSelectedMission?.id == template.id) return

        val projectedTemplate = smartInspectionManager.projectTemplate(
            template = template,
            isPreview = true
        )
        val mission = template.asMission(projectedTemplate ?: emptyList())

        eventsManager.provideEvent(AutoflyEvent.MissionSelected(mission))
        statusManager.updateSelectedMission(mission, template)
        missionPreviewManager.handleMissionPreviewUpdates()
        configManager.updateConfig(missionConfig.copy(isMissionRouteReversed = false))
        missionHistoryRecorder.loadLastMissionHistory(template.id)
    }

    // Nothing happens when the id matches the current original, which includes clearing with null
    // when nothing is selected. A real change resets reversal and loads the mission's last
    // history.
    fun onMissionSelected(mission: Mission?) {
        if (originSelectedMission?.id != mission?.id) {
            if (mission != null) {
                eventsManager.provideEvent(AutoflyEvent.MissionSelected(mission))
            }

            statusManager.updateSelectedMission(mission)
            missionPreviewManager.handleMissionPreviewUpdates()
            configManager.updateConfig(missionConfig.copy(isMissionRouteReversed = false))
            mission?.id?.let { missionHistoryRecorder.loadLastMissionHistory(it) }
        }
    }

    // Each call cancels the previous job, so quick toggles apply only the last state. The change
    // is ignored while a mission is started, and the route is rebuilt from the original so that
    // reversing twice never compounds.
    fun handleReversedRouteChange() {
        missionReverseJob.cancelCoroutine()
        missionReverseJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            if (missionStatus.isStarted) return@launch
            val isReversed = missionConfig.isMissionRouteReversed
            val mission = originSelectedMission?.copyMission() ?: return@launch

            if (isReversed) {
                mission.route = mission.route?.reversed()
            }

            statusManager.updateSelectedMissionRoute(mission)
            missionPreviewManager.updatePreviewMission(mission, forceUpdate = true)
        }
    }

    private fun updateMissionRoute(mission: Mission) {
        statusManager.updateSelectedMissionRoute(mission)
    }

    private fun updateUIScreen(uiStateToSet: MissionUIScreen? = null) {
        missionUIManager.updateUIScreen(uiStateToSet)
    }

    // Stops any previous loop first, because both onStart and a product connection call this and
    // would otherwise run two loops. The loop has no exit condition and ends only when cancelled.
    private fun startUpdatingMissionStatus() {
        stopUpdatingMissionStatus()
        statusUpdateJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).e(throwable)
        }) {
            while (true) {
                updateMissionStatusIfNeed()
                delay(500)
            }
        }
    }




    // The last favourite toggle job. Each new toggle joins it before reading the favourites.
    private var favoriteSIJob: Job? = null

    // Called on every access to waypointManager, so the subclass decides whether the same instance
    // is returned each time.
    abstract fun getWaypointManager(): AutoflyBaseWaypointManager

    internal val waypointManager: AutoflyBaseWaypointManager
        get() = getWaypointManager()

    /**
     * List of available heading modes.
     */
    abstract fun getAvailableHeadingModes(): List<BaseMissionHeadingMode>

    /**
     * Preselected heading mode.
     */
    abstract fun getDefaultHeadingMode(): BaseMissionHeadingMode

    /**
     * Startup mission type.
     */
    abstract fun getDefaultMissionAPI(): AutoflyMissionAPI

    // Called only when configManager emits an ApiChangeEvent.
    protected abstract fun onApiChanged()


    // Pushes the operator state only when it differs, so the 500 ms poll and upload callbacks do
    // not post repeated identical statuses.
    private fun updateMissionStatusIfNeed() {
        if (missionStatus.status != waypointManager.getWaypointMissionOperatorState()) {
            statusManager.updateMissionStatus(waypointManager.getWaypointMissionOperatorState())
        }
    }

    private fun stopUpdatingMissionStatus() {
        statusUpdateJob.cancelCoroutine()
        statusUpdateJob = null
    }

    // Tears down this manager through onDestroy before the repository is reset.
    fun onSignedOut() {
        onDestroy()
        missionsRepository.onSignedOut()
    }

    /**
     * Check time of last teams change comparing with last fetch of missions from the server.
     * If last team change is more recent than fetched time, reset the same way as on sign out.
     */
    private fun checkIfNeedReset() {
        // The reset runs only when both timestamps exist and the team changed after the last
        // mission fetch. For example, a team change at 200 and a fetch at 150 reset, and with
        // either value missing nothing happens.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable -> Timber.tag(TAG).e(throwable) }) {
            val lastTeamsChange = teamsManager.teamChangeTime
            val missionsFetchTimestamp = fetchTimeManager.getFetchTime("missions_fetch_timestamp")
            if (lastTeamsChange != null && missionsFetchTimestamp != null && lastTeamsChange > missionsFetchTimestamp) {
                onSignedOut()
            }
        }
    }

    // The repository handles the import in the background, and only the inner mission is passed to
    // it.
    fun handleImportedKMZMission(mission: AutoflyMission) {
        defaultCoroutineScope.launch(defExpHandler) {
            missionsRepository.handleImportedMission(mission.mission)
        }
    }

    fun onFavoriteMissionToggle(id: String) {
        // Waits for any earlier toggle still running, so rapid taps do not each compute the list
        // from the same stale favourites and overwrite one another.
        val prevFavoriteSIJob = favoriteSIJob
        favoriteSIJob = defaultCoroutineScope.launch(defExpHandler) {
            prevFavoriteSIJob?.join()
            // Toggles only work for smart inspection missions. A missing mission or a missing
            // active team ends the toggle with only a debug log.
            val autoflyMission = missionsRepository.getMissionByIdLite(id)
            if (autoflyMission == null) {
                Timber.tag(TAG).d("onFavoriteMissionToggle: mission not found")
                return@launch
            }
            val activeTeamId = dataStoreRepository.cachedUser()?.activeTeamAndCompany?.teamId
            if (activeTeamId == null) {
                Timber.tag(TAG).d("onFavoriteMissionToggle: no active team")
                return@launch
            }
            if (autoflyMission.type == MissionTypeDTO.SMART_INSPECT) {
                val currentSIFavoritesAsIds = favoriteSIMissions.mapNotNull { entity ->
                    entity.id
                }
                // For example, with favourites [a, b, c, d, e], toggling f gives [f, a, b, c, d],
                // while toggling c gives [a, b, d, e].
                val missionIds = when {
                    currentSIFavoritesAsIds.contains(id) -> {
                        currentSIFavoritesAsIds - id
                    }
                    else -> {
                        // Newest first, at most 5 favourites
                        currentSIFavoritesAsIds.toMutableList().apply { add(0, id) }.take(FAVORITE_SI_MISSIONS_MAX_COUNT)
                    }
                }
                updateFavoriteSIMissionsIds(
                    teamId = activeTeamId,
                    ids = missionIds,
                )
            }
        }
    }

    /**
     * Generate a mission folder name if possible based on stored data.
     */
    private fun missionFolderName(): String =
        runCatching {
            // A selected flight path takes precedence, and the task title is never used when one
            // exists. A wind inspection in progress with a title, blade and side combines all
            // three. Any other path case falls back to the mission's folder name.
            val selectedPath = flightPathManager.state.selectedFlightPath
            val selectedTask = flightTasksManager.selectedTask

            if (selectedPath != null) {
                return@runCatching when {
                    flightPathManager.state.isWindInspection() && flightPathManager.state.inProgress -> {
                        val fpTitle = selectedPath.title
                        val selectedBlade = turbineConfigManager.config.selectedBlade
                        val selectedSide = turbineConfigManager.config.selectedSide

                        if (fpTitle == null || selectedBlade == null || selectedSide == null) {
                            missionStatus.selectedMission?.missionFolderName
                        } else {
                            "$fpTitle${selectedBlade.visibleName}${selectedSide.name}"
                        }
                    }
                    else -> {
                        missionStatus.selectedMission?.missionFolderName
                    }
                }
            }

            // With no flight path, a non-blank task title wins over the mission's folder name.
            val taskTitle = selectedTask?.title
            when {
                taskTitle.isNullOrBlank() -> missionStatus.selectedMission?.missionFolderName
                else -> taskTitle
            }
        }
        .getOrNull()
        ?.filter { it.isLetterOrDigit() }
        ?.takeIf { it.isNotEmpty() }
        ?: DEFAULT_MISSION_FOLDER_NAME

    // Returns false and reports the blocking condition with a toast when the current geofence
    // status maps to a start error. Otherwise it returns true.
    private fun checkGeofenceAndShowError(): Boolean {
        taskGeofenceManager.status.geofenceStartErrorNameRes().let { error ->
            if (error != null) {
                eventsManager.provideEvent(AutoflyEvent.MissionGeofenceBlocked(taskGeofenceManager.status.toStartTaskCondition().name))
                toastUtils.showToast(error)
                return false
            }
        }
        return true
    }

    // supervisorScope keeps a failure in the helper's children from cancelling the caller, which
    // may be a long-running flow collector.
    private suspend fun updateFavoriteSIMissions(json: String?) {
        supervisorScope {
            AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsSafeLaunch(
                manager = this@AutoflyBaseMissionsManager,
                json = json,
            ).execute(this)
        }
    }

    // Runs inside the toggle job, after the earlier toggle joined, so writes happen in tap order.
    private suspend fun updateFavoriteSIMissionsIds(
        teamId: String,
        ids: List<String>,
    ) {
        supervisorScope {
            AutoflyBaseMissionsManagerUpdateFavoriteSIMissionsIdsSafeLaunch(
                manager = this@AutoflyBaseMissionsManager,
                teamId = teamId,
                ids = ids,
            ).execute(this)
        }
    }

    /**
     * Each waypoint command runs in a child coroutine whose failures are swallowed; the given
     * default message is returned when the command does not report back.
     */
    private suspend fun CoroutineScope.startMissionSafeLaunchOrElse(default: String?): String? {
        // The launcher writes its outcome into the shared reference inside this scope. If it never
        // writes, the default is returned, and the cast expects a String or null.
        val result = Ref.ObjectRef<Any?>().apply { element = default }
        StartMissionSuspendLauncher(result, this@AutoflyBaseMissionsManager)(this)
        return result.element as String?
    }

    private suspend fun CoroutineScope.stopMissionSafeLaunchOrElse(default: String?): String? {
        // Same contract as the start variant, with the stop launcher writing the result.
        val result = Ref.ObjectRef<Any?>().apply { element = default }
        StopMissionSuspendLauncher(result, this@AutoflyBaseMissionsManager)(this)
        return result.element as String?
    }

    private suspend fun CoroutineScope.resumeMissionSafeLaunchOrElse(default: String?): String? {
        // Unlike start and stop, resume calls a body function directly instead of invoking a
        // launcher object. The default still stands when nothing is written.
        val result = Ref.ObjectRef<Any?>().apply { element = default }
        resumeMissionSuspendBody(result, this@AutoflyBaseMissionsManager)
        return result.element as String?
    }

    private suspend fun CoroutineScope.pauseMissionSafeLaunchOrElse(default: String?): String? {
        // Pause follows the same pattern as resume, and a null or empty result means the pause
        // command succeeded.
        val result = Ref.ObjectRef<Any?>().apply { element = default }
        pauseMissionSuspendBody(result, this@AutoflyBaseMissionsManager)
        return result.element as String?
    }
}
