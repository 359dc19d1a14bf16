package com.dorsalix.icarus.core_sdk_architecture.mission

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.isStarted
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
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
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class AutoflyBaseMissionsManager(
    internal val context: Application,
    protected val missionsRepository: AutoflyMissionsRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    protected val toastUtils: ToastUtils,
    private val missionPreviewManager: AutoflyMissionPreviewManager,
    private val smartInspectionManager: SmartInspectionManager,
    private val djiManager: AutoflyDJIManager,
    private val flightTasksManager: AutoflyFlightTasksManager,
    protected val missionUIManager: AutoflyMissionUIManager,
    private val userRepository: AutoflyUserRepository,
    private val teamsManager: TeamsManager,
    private val lastFlightManager: LastFlightManager,
    protected val configManager: AutoflyMissionConfigManager,
    protected val statusManager: AutoflyMissionStatusManager,
    private val remainingTimeManager: MissionRemainingTimeManager,
    protected val eventsManager: AutoflyEventsManager,
    private val turbineConfigManager: TurbineConfigManager,
    private val missionHistoryRecorder: MissionHistoryRecorder,
    private val flightPathManager: AutoflyFlightPathManager,
    private val fetchTimeManager: FetchTimeManager,
    private val elevationsManager: AutoflyElevationsManager,
    private val taskGeofenceManager: AutoflyTaskGeofencingManager,
    private val audioUtil: AudioUtil,
    private val userConfigManager: UserConfigManager,
    protected val dataStoreRepository: DataStoreRepository,
    private val focusManager: AutoflyFocusManager,
) : BaseManager() {
    private val baseWaypointManagerCallback = object :
        AutoflyBaseWaypointManager.WaypointManagerCallbackListener {
        override fun onExecutionUpdate(
            currentState: String?, currentPoint: Int?,
            totalPoints: Int?, currentPointReached: Boolean?,
        ) {
            // When the SDK gives no total, the selected route's size is used. With neither
            // available, the update is ignored.
            val total = totalPoints ?: getMissionStatus().selectedMission?.missionRoute?.size
            if (currentPoint == null || total == null) {
                Timber.tag(TAG).i("onExecutionUpdate return: current = $currentPoint; total = $total ")
                return
            }

            // If the point is not yet reached, the last completed point is the one before it.
            // Example: currentPoint 3 not reached gives 2, and 3 reached gives 3. Point 0 stays 0
            // instead of going to -1.
            val previousPoint = if (currentPointReached == true || currentPoint - 1 < 0)  {
                currentPoint
            } else currentPoint - 1

            // Before the mission starts, the target is the point being approached. Once started,
            // it is the next point, or null past the end. Example: with previousPoint 4 and total
            // 5, 5 is not less than 5, so the target is null.
            val targetIndex = when {
                getWaypointManager().waypointMissionOperatorState == BaseMissionState.GOING_TO_FIRST_POINT ||
                getWaypointManager().waypointMissionOperatorState == BaseMissionState.EXECUTE_PREPARING -> previousPoint
                getWaypointManager().waypointMissionOperatorState.isStarted() ->
                    (previousPoint + 1).takeIf { it < total }
                else -> null
            }

            // The stored index only moves forward, and null counts as 0. Late or repeated
            // callbacks cannot move it back, and 0 is never written from here; onMissionStarted
            // resets it.
            if (targetIndex != null && targetIndex > (missionsRepository.currentTargetWaypointIndex ?: 0)) {
                missionsRepository.currentTargetWaypointIndex = targetIndex
            }

            // The point-reached event fires only while EXECUTING. getOrNull skips indexes outside
            // the route.
            if (getWaypointManager().waypointMissionOperatorState == BaseMissionState.EXECUTING) {
                getMissionStatus().selectedMission?.missionRoute?.getOrNull(previousPoint)
                    ?.let { eventsManager.provideEvent(AutoflyEvent.MissionPointReached(previousPoint, it)) }
            }
        }

        override fun onUploadStateChange(state: BaseMissionState) {
            Timber.tag(TAG).i("onUploadStateChange: ${state.name} ; startOnReadyToExecute = $startOnReadyToExecute")
            updateMissionStatusIfNeed()
            // This auto-starts only when the upload reaches READY_TO_EXECUTE and the flag is set.
            // Failures from startMission are logged, not rethrown.
            if (state == BaseMissionState.READY_TO_EXECUTE && startOnReadyToExecute) {
                mainCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                    Timber.tag(TAG).e(throwable, "onUploadStateChange")
                }) {
                    startMission()
                }
            }
        }

        override fun onError(error: String?) {
            Timber.tag(TAG).i("onError: $error")
            // Null or empty errors are dropped entirely: no event, no toast.
            error?.takeIf { it.isNotEmpty() }?.let { errorMsg ->
                eventsManager.provideEvent(
                    AutoflyEvent.MissionError(
                        getMissionStatus().selectedMission?.id,
                        errorMsg,
                        errorMsg.contains("Mission interrupted")
                    )
                )

                // An interruption is detected only by this substring. It is flagged in the UI
                // state and then handled the same as a pause.
                if (errorMsg.contains("Mission interrupted")) {
                    Timber.tag(TAG).i("onError set interrupted to true")
                    missionUIManager.uiState = missionUIManager.uiState.copy(
                        missionInterrupted = true
                    )
                    handleMissionPauseEvent()
                }
                toastUtils.showToast(errorMsg)
            }
        }

        override fun onMissionStarted() {
            Timber.tag(TAG).i("onMissionStarted")
            turbineConfigManager.onInspectionStarted(
                inspectionId = getUiState().flightPathState.selectedFlightPath?.jobId,
                flightPathId = getUiState().flightPathState.selectedFlightPath?.id,
                missionId = getMissionStatus().selectedMission?.id,
            )
            missionHistoryRecorder.saveMissionHistoryOnStart(missionFolderName)
            if (!getUiState().missionViewOpened) {
                toastUtils.showToast(context.getString(R.string.mission_started))
            }
            // This reset is needed because the forward-only update above never lowers the index.
            missionsRepository.currentTargetWaypointIndex = 0
            missionPreviewManager.updatePreviewMission(getMissionStatus().selectedMission, true)
            eventsManager.provideEvent(AutoflyEvent.MissionStarted(getMissionStatus().selectedMission))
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
            if (!getUiState().missionViewOpened) {
                toastUtils.showToast(context.getString(R.string.mission_resumed))
            }
            eventsManager.provideEvent(AutoflyEvent.MissionResumed(getMissionStatus().selectedMission))
        }

        override fun onMissionStopped() {
            handleMissionFinishedEvent(true)
        }

        // While isUserStoppedMission is set, the finish is left to onMissionStopped's handling.
        // This stops it being handled again as unstopped.
        override fun onMissionFinished(error: Throwable?) {
            if (!isUserStoppedMission) {
                handleMissionFinishedEvent(false, error)
            }
        }

        override fun onActionStarted(action: MissionActionWithParam) {
            statusManager.addMissionActionToHistory(action, true)
            if (action.action == Action.CAMERA_FOCUS) {
                // runCatching is inline, so the return below exits onActionStarted itself when no
                // ring value is set. A focus action can never match the exposure check, so nothing
                // is skipped. Exceptions from setting focus are swallowed here.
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

        override fun onActionFinished(
            action: MissionActionWithParam,
            nextAction: MissionActionWithParam?,
        ) {
            // Exposure compensation actions are recorded in history when they start but never when
            // they finish.
            if (action.action != Action.EXPOSURE_COMPENSATION) {
                statusManager.addMissionActionToHistory(action, false)
            }

            // The next action's focus is applied as soon as the current action finishes, before
            // the next one starts. onActionStarted applies it again.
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
        /**
         * This must be assigned before any callback or log runs, or it throws
         * UninitializedPropertyAccessException. It is one value shared by every subclass.
         */
        internal lateinit var TAG: String
    }

    // ON_RESUME and ON_PAUSE are ignored, along with any other event.
    private val lifecycleObserver: LifecycleEventObserver by lazy {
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

    private var missionFolderName = ""

    internal var isMetric = true

    private var isUserStoppedMission = false

    protected open val loadFunctionLoadsMissionOnCallback = true

    internal val _favoriteSIFlow = MutableStateFlow<List<MissionUIWrapper>>(emptyList())
    val favoriteSIFlow: StateFlow<List<MissionUIWrapper>> = _favoriteSIFlow.asStateFlow()
}
