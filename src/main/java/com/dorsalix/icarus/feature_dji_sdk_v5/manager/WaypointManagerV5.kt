/*
 * Connects the app's Mission model to the DJI SDK v5 waypoint manager. It converts a mission to
 * KMZ, pushes it to the aircraft, and then starts, stops, pauses or resumes it through suspend
 * functions that wrap SDK callbacks, returning null on success or an error message. Three SDK
 * listeners feed execution state, action start and finish, and wayline progress back to
 * waypointManagerCallbackListener. Loading fills shared state: pushedMissionName,
 * pushedWaylineIds, currentWayline, the focus map and the exposure anchors. Finishing, stopping or
 * a failed push or start clears the name and wayline, so loadMissionToSDK has to run before
 * startMission. Every SDK operation first calls reInitIfNeed, which registers the listeners again
 * when they are missing.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.app.Application
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.isStarted
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseWaypointManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.feature_dji_sdk_v5.R
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.droneEnumValue
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.droneSubEnumValue
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.payloadEnumValue
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toBaseMissionState
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.ExposureActionAnchors
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMZManager
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.buildExposureActionAnchors
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuator
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.Wayline
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toMissionActionWithParam
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.waypoint3.WaylineExecutingInfoListener
import dji.v5.manager.aircraft.waypoint3.WaypointActionListener
import dji.v5.manager.aircraft.waypoint3.WaypointMissionExecuteStateListener
import dji.v5.manager.aircraft.waypoint3.WaypointMissionManager
import dji.v5.manager.aircraft.waypoint3.model.WaylineExecutingInfo
import dji.v5.manager.aircraft.waypoint3.model.WaypointMissionExecuteState
import dji.v5.manager.interfaces.IWaypointMissionManager
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * Manages waypoint missions for DJI SDK V5 aircraft.
 */
class WaypointManagerV5(
    private val context: Application,
    private val kmzManager: KMZManager,
    private val djiManager: DJIManager,
    private val cameraContract: SdkDeviceCameraContract,
    private val userRepository: AutoflyUserRepository,
    private val actionsManagerV5: ActionsManagerV5,
    missionConfigManager: AutoflyMissionConfigManager,
    private val waypointMissionManagerV5Simulator: WaypointMissionManagerV5Simulator
) : AutoflyBaseWaypointManager(djiManager, missionConfigManager) {

    companion object {
        private const val TAG = "WaypointManagerV5"
    }

    /**
     * Only API3 is supported, so the default and the single available API are the same.
     */
    override val defaultMissionAPI: AutoflyMissionAPI
        get() = AutoflyMissionAPI.API3

    override val availableAPIs: List<AutoflyMissionAPI>
        get() = listOf(AutoflyMissionAPI.API3)

    /**
     * The getter calls getInstance on every access, so each use fetches the manager again; a null
     * result sends each SDK operation into its fallback branch, which returns a generic error.
     */
    private val missionManager: IWaypointMissionManager?
        get() = WaypointMissionManager.getInstance()

    /**
     * The listener instances are kept so that removeStatusListener can unregister the exact
     * objects that were registered.
     */
    private var missionExecuteStateListener: WaypointMissionExecuteStateListener? = null
    private var actionListener: WaypointActionListener? = null
    private var waylineExecutingListener: WaylineExecutingInfoListener? = null

    /**
     * Holds the name of the last successfully pushed KMZ, without its extension. A non-blank value
     * means a mission is loaded, and startMission and stopMission pass this name to the SDK.
     */
    private var pushedMissionName = ""
    /**
     * Holds the wayline ids passed to startMission; after loadMissionToSDK it always holds the
     * single id 0.
     */
    private val pushedWaylineIds = ArrayList<Int>()
    /**
     * Uses the simulator's status when usingAutoflyWaypointManager is set, otherwise the last SDK
     * state; the flag passed in tells the mapping whether a mission is loaded.
     */
    override fun getWaypointMissionOperatorState(): BaseMissionState {
        return if (usingAutoflyWaypointManager) {
            waypointMissionManagerV5Simulator.missionStatus.toBaseMissionState(pushedMissionName.isNotBlank())
        } else {
            currentExecutionState.toBaseMissionState(pushedMissionName.isNotBlank())
        }
    }
    /**
     * Set from the route size of the loaded mission and reported as the total in progress updates.
     */
    private var totalWaypointsCount = 0
    /**
     * Holds the parsed wayline from the KMZ conversion; action lookups and the focus and exposure
     * maps read their action groups from it.
     */
    private var currentWayline: Wayline? = null
    private var currentMission: Mission? = null
    /**
     * Written only by the setter of currentExecutionState, so it always holds the state before the
     * latest update.
     */
    private var prevState: WaypointMissionExecuteState = WaypointMissionExecuteState.UNKNOWN
    /**
     * Gates automatic resume when the SDK reports an interruption with NO_ERROR. A real
     * interruption sets it false; it becomes true again on EXECUTING, on a successful start, or
     * when the mission ends, unless a restart is in progress.
     */
    private var needAutoResume = true
    /**
     * Each assignment records the previous state, notifies the listener, and then detects the end
     * of a mission. For example, EXECUTING followed by READY calls onMissionFinished and clears
     * the loaded name and wayline, while UNKNOWN followed by READY after an upload does not.
     */
    private var currentExecutionState: WaypointMissionExecuteState =
        WaypointMissionExecuteState.UNKNOWN
        set(value) {
            prevState = field
            field = value

            // Mission executing set needAutoResume to true
            if (!needAutoResume && value == WaypointMissionExecuteState.EXECUTING) {
                needAutoResume = true
            }

            // Runs before the finish checks, so the state reported here is computed while
            // pushedMissionName is still set.
            waypointManagerCallbackListener?.onUploadStateChange(getWaypointMissionOperatorState())

            // Mission finished
            if (value == WaypointMissionExecuteState.FINISHED) {
                // isRestartingMission comes from the base class; during a restart, needAutoResume
                // keeps its current value.
                if (!isRestartingMission) {
                    needAutoResume = true
                }
                waypointManagerCallbackListener?.onMissionFinished(null)
                pushedMissionName = ""
                currentWayline = null
                return
            }

            // Execution ended: back to READY or IDLE after running the wayline
            if ((prevState == WaypointMissionExecuteState.RETURN_TO_START_POINT ||
                        prevState == WaypointMissionExecuteState.EXECUTING ||
                        prevState == WaypointMissionExecuteState.INTERRUPTED ||
                        prevState == WaypointMissionExecuteState.ENTER_WAYLINE) &&
                (value == WaypointMissionExecuteState.READY ||
                        value == WaypointMissionExecuteState.IDLE)
            ) {
                if (!isRestartingMission) {
                    needAutoResume = true
                }
                waypointManagerCallbackListener?.onMissionFinished(null)
                pushedMissionName = ""
                currentWayline = null
                return
            }
        }

    /**
     * Holds the CAMERA_FOCUS actions of the final mission in route order; buildFocusActionMap
     * pairs them by position with FOCUS actuator actions in the wayline.
     */
    private var currentManualFocusActions = listOf<MissionActionWithParam>()
    /**
     * Keyed by (actionGroupId, actionId) from the wayline; actionById uses this map to return the
     * mission's own focus action instead of a converted one.
     */
    private var focusActionMap: Map<Pair<Int, Int>, MissionActionWithParam> = emptyMap()
    /**
     * Holds the runtime actions to report at mission start and after given (group, action) pairs;
     * rebuilt on each load.
     */
    private var exposureAnchors = ExposureActionAnchors()
    private var usingAutoflyWaypointManager = false

    /**
     * Resets the simulator flag, builds the three listeners and registers them. isListenersInit
     * becomes true only when every registration completes without throwing.
     */
    override fun addStatusListener() {
        usingAutoflyWaypointManager = false
        val mgr = missionManager
        if (mgr == null) {
            // With no SDK manager, the listeners stay unregistered and reInitIfNeed tries again on
            // the next operation.
            isListenersInit = false
            return
        }
        runCatching {
            missionExecuteStateListener = WaypointMissionExecuteStateListener { state ->
                Timber.tag(TAG).i("waypoint update: state = ${state.name}")
                // Assigning to the property runs its setter, which holds all the state-transition
                // logic.
                currentExecutionState = state
            }
            actionListener = object : WaypointActionListener {
                // The single-id overloads are left empty; only the overloads that take a group id
                // are used, because lookups need both ids.
                @Deprecated("Deprecated in Java")
                override fun onExecutionStart(actionId: Int) {
                }

                override fun onExecutionStart(actionGroupId: Int, actionId: Int) {
                    // Prefers the stored manual focus action; otherwise it converts the SDK action
                    // together with its group's trigger.
                    actionById(actionGroupId, actionId)?.let { current ->
                        val callbackAction = current.rawAction
                            ?: current.action.toMissionActionWithParam(current.trigger)
                        waypointManagerCallbackListener?.onActionStarted(callbackAction)
                    }
                }

                @Deprecated("Deprecated in Java")
                override fun onExecutionFinish(actionId: Int, error: IDJIError?) {
                }

                // Reports the finished action together with the action that follows it, then emits
                // any exposure actions anchored after this action. Unknown ids return early and
                // report nothing.
                override fun onExecutionFinish(actionGroupId: Int, actionId: Int, error: IDJIError?) {
                    val current = actionById(actionGroupId, actionId) ?: return
                    // The next action is resolved by id arithmetic in nextActionId and may be
                    // null, in which case nextAction is reported as null.
                    val next = nextActionId(actionGroupId, actionId)
                    val currentCallbackAction = current.rawAction
                        ?: current.action.toMissionActionWithParam(current.trigger)
                    val nextCallbackAction = next?.rawAction
                        ?: next?.action?.toMissionActionWithParam(next.trigger)
                    waypointManagerCallbackListener?.onActionFinished(
                        action = currentCallbackAction,
                        nextAction = nextCallbackAction
                    )

                    // A missing key gives null, which dispatchRuntimeActions treats as no actions.
                    dispatchRuntimeActions(exposureAnchors.afterAction[actionGroupId to actionId])
                }
            }

            waylineExecutingListener = object : WaylineExecutingInfoListener {
                // Combines the SDK's current waypoint index with the route-size total;
                // currentPointReached is always null here.
                override fun onWaylineExecutingInfoUpdate(waylineExecutingInfo: WaylineExecutingInfo?) {
                    waypointManagerCallbackListener?.onExecutionUpdate(
                        currentState = getWaypointMissionOperatorState().name,
                        currentPoint = waylineExecutingInfo?.currentWaypointIndex,
                        totalPoints = totalWaypointsCount,
                        currentPointReached = null
                    )
                }

                override fun onWaylineExecutingInterruptReasonUpdate(error: IDJIError?) {
                    Timber.tag(TAG).w("onWaylineExecutingInterruptReasonUpdate: ${error?.errorCode()}; ${error?.description()}; ${error?.innerCode()}; needAutoResume = $needAutoResume")

                    // A NO_ERROR interruption while auto-resume is enabled triggers an automatic
                    // resume on the shared coroutine scope, and no error is reported.
                    if (error?.errorCode() == "NO_ERROR" && needAutoResume) {
                        defaultCoroutineScope.launch(defExpHandler) {
                            resumeMission()
                        }
                        return
                    }
                    // Prefers the description over the code; when both are null, the reason is
                    // null and the message reads "Mission interrupted: null".
                    val reason = error?.description() ?: error?.errorCode()

                    /**
                     * A USER_BREAK interruption doesn't raise an error
                     */
                    if (reason?.contains("USER_BREAK") == true) return

                    // A real interruption disables auto-resume, so a later NO_ERROR update does
                    // not resume the aircraft on its own.
                    needAutoResume = false
                    waypointManagerCallbackListener?.onError("Mission interrupted: $reason")
                }
            }
            // The listeners are registered in this order; an exception at any step leaves
            // isListenersInit false, so reInitIfNeed will retry.
            mgr.addWaypointMissionExecuteStateListener(missionExecuteStateListener)
            mgr.addWaypointActionListener(actionListener)
            mgr.addWaylineExecutingInfoListener(waylineExecutingListener)
            isListenersInit = true
        }.onFailure { e ->
            Timber.tag(TAG).e("addStatusListener failed: ${e.message}")
            isListenersInit = false
        }
    }

    /**
     * Clears the flag first, so a failure while unregistering still causes re-registration on the
     * next operation; the references are dropped in either case.
     */
    override fun removeStatusListener() {
        isListenersInit = false
        runCatching {
            missionManager?.removeWaypointActionListener(actionListener)
            missionManager?.removeWaypointMissionExecuteStateListener(missionExecuteStateListener)
            missionManager?.removeWaylineExecutingInfoListener(waylineExecutingListener)
        }.onFailure { e ->
            Timber.tag(TAG).e("removeStatusListener failed: ${e.message}")
        }
        missionExecuteStateListener = null
        waylineExecutingListener = null
        actionListener = null
    }

    /**
     * Called at the start of every SDK operation; it rebuilds the listeners when the manager is
     * unavailable or registration did not complete.
     */
    private fun reInitIfNeed() {
        if (missionManager == null || !isListenersInit) {
            // Re-register the listeners when they are not set
            removeStatusListener()
            addStatusListener()
        }
    }

    /**
     * Resolves drone and payload enum values, preferring the mission's config over the connected
     * aircraft. It adds default actions, stores the final mission and its focus actions, and
     * returns null when the drone or payload enum value cannot be resolved.
     */
    private fun getAutoflyMission(mission: Mission, folderName: String): AutoflyMission? {
        val drone =
            if (usingAutoflyWaypointManager) ProductType.DJI_MINI_3 else djiManager.productType
        val payload =
            if (usingAutoflyWaypointManager) CameraType.DJI_MINI_3 else djiManager.cameraType

        val droneEnumValue =
            mission.missionConfig?.droneInfo?.droneEnumValue ?: drone?.droneEnumValue()
        // The fallback sub-enum needs both a product type and a camera type; otherwise it stays
        // null.
        val droneSubEnumValue = mission.missionConfig?.droneInfo?.droneSubEnumValue
            ?: if (drone != null && payload != null) drone.droneSubEnumValue(payload) else null
        val payloadEnumValue =
            mission.missionConfig?.payloadInfo?.payloadEnumValue ?: payload?.payloadEnumValue()
        // When the config does not give them, the payload sub-enum and position index default to
        // 0.
        val payloadSubEnumValue = mission.missionConfig?.payloadInfo?.payloadSubEnumValue ?: 0
        val payloadPositionIndex = mission.missionConfig?.payloadInfo?.payloadPositionIndex ?: 0

        // The focus list and currentMission are taken from the mission with default actions added,
        // not from the mission passed in.
        val finalMission = actionsManagerV5.addDefaultActions(mission, folderName)
        currentMission = finalMission
        // Null route points, null action lists and null actions are all skipped, so the list holds
        // only real CAMERA_FOCUS actions.
        currentManualFocusActions = (finalMission.missionRoute?.flatMap {
            it?.actions?.filter { it?.action == com.dorsalix.icarus.core_models.rest.Action.CAMERA_FOCUS } ?: emptyList()
        } ?: emptyList()).filterNotNull()

        val zoomBaseFocalLengthMm = cameraContract.zoomBaseFocalLengthMm

        Timber.tag(TAG).i("getAutoflyMission: zoomBaseFocalLengthMm = $zoomBaseFocalLengthMm (focalLength = ${cameraContract.focalLength}, zoom = ${cameraContract.currentZoom})")
        // The transition speed is taken from the first route point of the mission as passed in.
        mission.missionRoute?.firstOrNull()?.let { updateTransitionSpeed(it) }

        // Both enum values are required; without either one, the KMZ cannot be built and the
        // caller reports an enum error.
        if (droneEnumValue != null && payloadEnumValue != null) {
            return AutoflyMission(
                username = userRepository.user?.email ?: "Autofly",
                mission = finalMission,
                droneEnumValue = droneEnumValue,
                droneSubEnumValue = droneSubEnumValue,
                payloadEnumValue = payloadEnumValue,
                payloadSubEnumValue = payloadSubEnumValue,
                payloadPositionIndex = payloadPositionIndex,
                zoomBaseFocalLengthMm = zoomBaseFocalLengthMm,
                missionConfig = localMissionConfig
            )
        } else {
            return null
        }
    }

    /**
     * Builds the mission, converts it to KMZ, prepares the lookup maps and pushes the file. It
     * returns null on success, or a message for an enum failure, a KMZ failure or a failed push.
     */
    override suspend fun loadMissionToSDK(mission: Mission, folderName: String): String? {
        reInitIfNeed()

        val autoflyMission = getAutoflyMission(mission, folderName)
        if (autoflyMission != null) {
            // Resets the wayline ids to the single id 0 before each load.
            pushedWaylineIds.clear()
            val parsedWaylineId = 0
            pushedWaylineIds.add(parsedWaylineId) // Assuming single wayline
            // A null conversion result gives the KMZ-creation error string.
            return kmzManager.convertMissionToKMZ(autoflyMission)?.let { convertedResult ->
                totalWaypointsCount = mission.missionRoute?.size ?: 0
                currentWayline = convertedResult.wayline
                // Both maps read currentWayline, so it must be assigned first; the focus map also
                // relies on the focus list set in getAutoflyMission.
                buildFocusActionMap()
                buildExposureActionMap()
                if (usingAutoflyWaypointManager) {
                    // In simulator mode, the mission id is passed as the path, so the pushed name
                    // is derived from that id.
                    return pushKMZFileToAircraft(mission.id)
                } else {
                    return pushKMZFileToAircraft(convertedResult.kmzPath)
                }
            } ?: context.getString(R.string.error_at_creating_kmz_file)
        }
        // Reached when the drone or payload enum value could not be resolved.
        return context.getString(R.string.error_retriving_drone_enum_values)
    }

    /**
     * Pushes the KMZ file to the aircraft for execution.
     */
    private suspend fun pushKMZFileToAircraft(missionPath: String): String? {
        // Wraps the SDK push in a suspend call that returns null on success and an error message
        // on failure.
        reInitIfNeed()
        // Derived before the push; for example, "/data/abc.kmz" gives "abc", which becomes
        // pushedMissionName on success.
        val missionName = File(missionPath).nameWithoutExtension
        Timber.tag(TAG).i("pushKMZFileToAircraft: $missionPath")
        return suspendCancellableCoroutine { continuation ->
            missionManager?.pushKMZFileToAircraft(
                missionPath,
                object : CommonCallbacks.CompletionCallbackWithProgress<Double> {
                    override fun onProgressUpdate(progress: Double) {
                        Timber.tag(TAG).i("pushKMZFileToAircraft: onProgressUpdate : $progress")
                    }

                    override fun onSuccess() {
                        pushedMissionName = File(missionPath).nameWithoutExtension
                        Timber.tag(TAG).i("pushKMZFileToAircraft: onSuccess")
                        pushedMissionName = missionName
                        if (continuation.isActive) continuation.resume(null)
                    }

                    override fun onFailure(error: IDJIError) {
                        Timber.tag(TAG)
                            .i("pushKMZFileToAircraft: onFailure: ${error.description()}")
                        // A failed push clears the loaded mission, so a later start has no name to
                        // use.
                        pushedMissionName = ""
                        currentWayline = null
                        if (continuation.isActive) continuation.resume(
                            if (!error.description().isNullOrEmpty()) error.description()
                            else context.getString(R.string.something_went_wrong)
                        )
                    }
                }
            ) ?: run {
                // Runs when missionManager is null, so the continuation is still resumed and the
                // caller does not hang.
                if (continuation.isActive) {
                    continuation.resume(context.getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Starts the pushed mission by name and wayline ids. It returns null on success, or a message
     * when a start is already in progress, the mission is already started, or the SDK fails.
     */
    override suspend fun startMission(): String? {
        reInitIfNeed()
        // isStartingMission guards against overlapping calls, because the SDK callback arrives
        // asynchronously.
        if (isStartingMission || getWaypointMissionOperatorState().isStarted()) {
            return "Already starting mission..."
        }
        // Set before the SDK call and cleared in every callback path, including the branch for a
        // null manager.
        isStartingMission = true
        return suspendCancellableCoroutine { continuation ->
            missionManager?.startMission(
                pushedMissionName,
                pushedWaylineIds,
                object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        isStartingMission = false
                        if (!isRestartingMission) {
                            Timber.tag(TAG).i("startMission needAutoResume to true")
                            needAutoResume = true
                        }

                        Timber.tag(TAG).i("Mission started successfully")
                        waypointManagerCallbackListener?.onMissionStarted()
                        // Exposure actions anchored at mission start are reported right after
                        // onMissionStarted.
                        dispatchRuntimeActions(exposureAnchors.atMissionStart)
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }

                    override fun onFailure(error: IDJIError) {
                        isStartingMission = false
                        // A failed start clears the loaded mission, so the mission must be loaded
                        // again before another start.
                        pushedMissionName = ""
                        currentWayline = null
                        Timber.tag(TAG).e("Error starting mission: $error")

                        if (continuation.isActive) {
                            // The home-point error gets a specific message; every other error uses
                            // the SDK description.
                            val description = when {
                                /**
                                 * Not enough GPS satellites and also weak RTK signal
                                 */
                                error.errorCode() == "MISSION_STATE_HOME_POINT_NOT_RECORD" -> {
                                    "Error starting mission: GPS/RTK signal is weak, home point isn't registered."
                                }

                                else -> "Error starting mission: ${error.description()}"
                            }
                            continuation.resume(description)
                        }
                    }
                }
            ) ?: run {
                // Without a manager there is no callback, so the guard flag is reset here.
                isStartingMission = false
                if (continuation.isActive) {
                    continuation.resume(context.getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Stops the pushed mission; on success it clears the loaded state and notifies the listener,
     * while a failure leaves the state unchanged and returns the SDK description.
     */
    override suspend fun stopMission(): String? {
        reInitIfNeed()
        return suspendCancellableCoroutine { continuation ->

            missionManager?.stopMission(
                pushedMissionName,
                object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        Timber.tag(TAG).i("Mission stopped successfully")
                        pushedMissionName = ""
                        currentWayline = null

                        waypointManagerCallbackListener?.onMissionStopped()

                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }

                    override fun onFailure(error: IDJIError) {
                        Timber.tag(TAG).e("Error stopping mission: $error")
                        if (continuation.isActive) {
                            continuation.resume(error.description())
                        }
                    }
                }
            ) ?: run {
                Timber.tag(TAG).e("Error stopping mission: missionManager is null")
                if (continuation.isActive) {
                    continuation.resume(context.getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Pauses the running mission and notifies the listener only on success; the loaded state is
     * not touched.
     */
    override suspend fun pauseMission(): String? {
        reInitIfNeed()
        return suspendCancellableCoroutine { continuation ->
            missionManager?.pauseMission(object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    waypointManagerCallbackListener?.onMissionPaused()
                    if (continuation.isActive) continuation.resume(null)
                }

                override fun onFailure(error: IDJIError) {
                    if (continuation.isActive) {
                        continuation.resume(error.description())
                    }
                }
            }) ?: run {
                if (continuation.isActive) continuation.resume(context.getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Resumes the mission; this is also the path taken by automatic resume from the interruption
     * listener.
     */
    override suspend fun resumeMission(): String? {
        reInitIfNeed()

        return suspendCancellableCoroutine { cont ->
            missionManager?.resumeMission(object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    waypointManagerCallbackListener?.onMissionResumed()
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }

                override fun onFailure(error: IDJIError) {
                    if (cont.isActive) {
                        cont.resume(error.description())
                    }
                }
            }) ?: run {
                if (cont.isActive) {
                    cont.resume(context.getString(R.string.something_went_wrong))
                }
            }
        }
    }

    /**
     * Only unregisters the listeners; the pushed name, wayline and maps stay as they were.
     */
    override fun clearMission() {
        removeStatusListener()
    }

    /**
     * Pairs the mission's focus actions with FOCUS actuator actions by position across all
     * folders. For example, with focus actions f0 and f1 and FOCUS actions at (3,1), (5,0) and
     * (7,2), the map becomes (3,1)→f0 and (5,0)→f1, and (7,2) stays unmapped. With no wayline, the
     * map is empty.
     */
    private fun buildFocusActionMap() {
        focusActionMap = buildMap {
            val waylineFolders = currentWayline?.folders ?: return@buildMap

            val allActions = waylineFolders.flatMap { folder ->
                folder.placemarks.flatMap { placemark ->
                    placemark.actionGroup
                }
            }

            var focusIndex = 0

            allActions.forEach { actionGroup ->
                actionGroup.actions.forEach { action ->
                    if (action.actuatorFunc == ActionActuator.FOCUS && focusIndex < currentManualFocusActions.size) {
                        put(actionGroup.actionGroupId to action.id, currentManualFocusActions[focusIndex])
                        focusIndex++
                    }
                }
            }
        }
    }

    /**
     * Picks the wayline folder whose id is among the pushed ids and takes route points from the
     * matching mission folder in the new format, or from the legacy route otherwise. It then
     * builds anchors from these points, the placemark action groups and the start actions.
     */
    private fun buildExposureActionMap() {
        val waylineFolders = currentWayline?.folders ?: emptyList()
        val folderIndex = waylineFolders
            .indexOfFirst { folder -> folder.waylineId in pushedWaylineIds }
            .coerceAtLeast(0)
        val mission = currentMission
        val waylineFolder = mission
            ?.takeIf { it.isNewMissionFormat == true }
            ?.waylineFolders
            ?.getOrNull(folderIndex)
        // The new-format flag selects the route source; when the mission or folder is missing, the
        // result is an empty list.
        val routePoints = if (mission?.isNewMissionFormat == true) {
            waylineFolder?.route
        } else {
            mission?.route
        }.orEmpty()
        // One action group is taken per placemark of the chosen folder; with no folder, the list
        // is empty.
        val actionGroups = waylineFolders
            .getOrNull(folderIndex)
            ?.placemarks
            ?.map { placemark -> placemark.actionGroup }
            .orEmpty()
        val startActions = waylineFolder
            ?.startActionGroup
            .orEmpty()

        exposureAnchors = buildExposureActionAnchors(
            route = routePoints,
            placemarkActionGroups = actionGroups,
            startActions = startActions
        )
    }

    /**
     * Each runtime action is reported as a start immediately followed by a finish with no next
     * action; a null list does nothing.
     */
    private fun dispatchRuntimeActions(actions: List<MissionActionWithParam>?) {
        actions.orEmpty().forEach { action ->
            Timber.tag(TAG).i("dispatchRuntimeActions: $action")
            waypointManagerCallbackListener?.onActionStarted(action)
            waypointManagerCallbackListener?.onActionFinished(action, null)
        }
    }

    /**
     * Finds the first action group with the given id across all folders, then the action with the
     * given id inside it. Only FOCUS actions get a raw mission action, and any exception yields
     * null.
     */
    private fun actionById(groupId: Int, actionId: Int): ActionWithTrigger? {
        return runCatching {
            val currentGroup =
                currentWayline?.folders?.flatMap { folder -> folder.placemarks.flatMap { mark -> mark.actionGroup } }
                    ?.firstOrNull { it.actionGroupId == groupId }
            val currentAction = currentGroup?.actions?.firstOrNull { it.id == actionId }
            // Only focus actions have a stored mission action; all others are converted when
            // reported.
            val manualFocusAction = if (currentAction?.actuatorFunc == ActionActuator.FOCUS) {
                focusActionMap[groupId to actionId]
            } else {
                null
            }

            if (currentGroup != null && currentAction != null) {
                ActionWithTrigger(
                    rawAction = manualFocusAction,
                    action = currentAction,
                    trigger = currentGroup.actionTrigger
                )
            } else {
                null
            }
        }.getOrNull()
    }

    /**
     * Looks for the next id in the same group, otherwise action 0 of the next group id. For
     * example, (4,2) gives (4,3) when it exists, then (5,0), and otherwise null.
     */
    private fun nextActionId(groupId: Int, actionId: Int): ActionWithTrigger? {
        return actionById(
            groupId,
            actionId + 1
        ) ?: actionById(groupId + 1, 0)
    }
}
