/*
 * Simulates a waypoint mission with no aircraft upload, by stepping a shared `missionStatus`
 * through timed states on the default coroutine scope and reporting each state to one
 * execute-state listener. Uploading stores the mission selected in the mission status manager, and
 * only does so while `djiManager` reports the aircraft as flying. Starting runs a short
 * preparation sequence, then launches a loop that drives forward moves through the movement
 * manager and advances a waypoint index for the wayline listener. Pause and resume only rewrite
 * `missionStatus`, which the loop reads on every tick. Stop cancels both jobs, clears the progress
 * and resets movements.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJIWaypointMissionError
import dji.v5.manager.aircraft.waypoint3.WaylineExecutingInfoListener
import dji.v5.manager.aircraft.waypoint3.WaypointActionListener
import dji.v5.manager.aircraft.waypoint3.WaypointMissionExecuteStateListener
import dji.v5.manager.aircraft.waypoint3.model.BreakPointInfo
import dji.v5.manager.aircraft.waypoint3.model.WaylineExecutingInfo
import dji.v5.manager.aircraft.waypoint3.model.WaypointMissionExecuteState
import dji.v5.manager.interfaces.IWaypointMissionManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Stands in for the SDK waypoint manager behind `IWaypointMissionManager`; each listener type has
 * one slot, and adding a listener replaces whatever was there.
 */
class WaypointMissionManagerV5Simulator(
    private val djiManager: DJIManager,
    private val movementManager: MovementManager,
    private val missionStatusManager: AutoflyMissionStatusManager,
) : BaseManager(), IWaypointMissionManager {

    /**
     * Written by upload, start, pause, resume, stop and the loop; the loop acts on its value every
     * 200 ms, so this field is the only channel by which pause and resume reach it.
     */
    var missionStatus: WaypointMissionExecuteState = WaypointMissionExecuteState.UNKNOWN
        private set

    private var executeStateListener: WaypointMissionExecuteStateListener? = null
    private var waylineListener: WaylineExecutingInfoListener? = null
    private var actionsListener: WaypointActionListener? = null

    /**
     * The start sequence runs in this job, and the waypoint loop runs in `executingJob`; stop
     * cancels both so neither keeps publishing states.
     */
    private var currentExecuteJob: Job? = null
    /**
     * Set only by `pushKMZFileToAircraft`; its route size becomes `totalPointsCount` when the loop
     * starts.
     */
    private var currentMission: Mission? = null
    private var currentPointIndex: Int = 0
    private var totalPointsCount: Int = 0
    private var executingJob: Job? = null

    companion object {
        const val TAG = "WaypointMissionManagerV5Simulator"
    }

    override fun pushKMZFileToAircraft(
        missionFilePath: String?,
        callback: CommonCallbacks.CompletionCallbackWithProgress<Double>?,
    ) {
        // Any exception in the upload coroutine ends as IDLE plus an upload failure, matching the
        // explicit failure branches below.
        val coroutineExceptionHandler =
            CoroutineExceptionHandler { coroutineContext: CoroutineContext, e: Throwable ->
                Timber.tag(TAG).e("Error at pushKMZFileToAircraft: ${e.message}")
                missionStatus = WaypointMissionExecuteState.IDLE
                executeStateListener?.onMissionStateUpdate(missionStatus)
                callback?.onFailure(DJIWaypointMissionError().build("UPLOAD_FILE_FAILED"))
            }

        defaultCoroutineScope.launch(coroutineExceptionHandler) {
            // A null flying flag counts as not flying, so the upload is refused with IDLE.
            val isFlying = djiManager.isFlying().isFlying ?: false
            if(!isFlying) {
                missionStatus = WaypointMissionExecuteState.IDLE
                executeStateListener?.onMissionStateUpdate(missionStatus)
                callback?.onFailure(DJIWaypointMissionError().build("CANT_EXCUTE_IN_CURRENT_STATUS"))
                return@launch
            }
            missionStatus = WaypointMissionExecuteState.UPLOADING
            executeStateListener?.onMissionStateUpdate(missionStatus)
            // A null selection means nothing can be simulated, so the upload fails and stays IDLE.
            currentMission = missionStatusManager.missionStatus.selectedMission?.copyMission()
            if(currentMission == null) {
                missionStatus = WaypointMissionExecuteState.IDLE
                executeStateListener?.onMissionStateUpdate(missionStatus)
                callback?.onFailure(DJIWaypointMissionError().build("UPLOAD_FILE_FAILED"))
                return@launch
            }
            // UPLOADING is reported a second time here, so the listener receives it twice before
            // READY.
            missionStatus = WaypointMissionExecuteState.UPLOADING
            executeStateListener?.onMissionStateUpdate(missionStatus)
            // Simulated one-second transfer before READY and success.
            delay(1000)
            missionStatus = WaypointMissionExecuteState.READY
            executeStateListener?.onMissionStateUpdate(missionStatus)
            callback?.onSuccess()
        }
    }

    override fun addWaypointMissionExecuteStateListener(listener: WaypointMissionExecuteStateListener?) {
        executeStateListener = listener
    }

    /**
     * The argument is not compared; whichever listener is stored gets cleared.
     */
    override fun removeWaypointMissionExecuteStateListener(listener: WaypointMissionExecuteStateListener?) {
        executeStateListener = null
    }

    override fun clearAllWaypointMissionExecuteStateListener() {
        executeStateListener = null
    }

    override fun addWaylineExecutingInfoListener(listener: WaylineExecutingInfoListener?) {
        waylineListener = listener
    }

    override fun removeWaylineExecutingInfoListener(listener: WaylineExecutingInfoListener?) {
        waylineListener = null
    }

    override fun clearAllWaylineExecutingInfoListener() {
        waylineListener = null
    }

    override fun addWaypointActionListener(listener: WaypointActionListener?) {
        actionsListener = listener
    }

    override fun removeWaypointActionListener(listener: WaypointActionListener?) {
        actionsListener = null
    }

    override fun clearAllWaypointActionListener() {
        actionsListener = null
    }

    /**
     * Every public `startMission` overload ignores the file name, wayline IDs and breakpoint, and
     * runs the same private sequence.
     */
    override fun startMission(missionFileName: String?, callback: CommonCallbacks.CompletionCallback?) {
        startMission(callback)
    }

    override fun startMission(
        missionFileName: String?,
        waylineIDs: MutableList<Int>?,
        callback: CommonCallbacks.CompletionCallback?
    ) {
        startMission(callback)
    }

    override fun startMission(
        missionFileName: String?,
        breakPointInfo: BreakPointInfo?,
        callback: CommonCallbacks.CompletionCallback?
    ) {
        startMission(callback)
    }

    override fun queryBreakPointInfoFromAircraft(
        missionFileName: String?,
        callback: CommonCallbacks.CompletionCallbackWithParam<BreakPointInfo?>?
    ) {

    }

    override fun resumeMission(breakPointInfo: BreakPointInfo?, callback: CommonCallbacks.CompletionCallback?) {

    }

    /**
     * Always returns wayline 0, the same ID used in every executing-info update.
     */
    override fun getAvailableWaylineIDs(missionFileName: String?): MutableList<Int> {
        return mutableListOf(0)
    }

    /**
     * Runs synchronously on the caller's thread: it resets progress, reports IDLE, cancels the
     * start and loop jobs, resets movements and then reports success.
     */
    override fun stopMission(missionFileName: String?, callback: CommonCallbacks.CompletionCallback?) {
        currentPointIndex = 0
        totalPointsCount = 0
        // With the mission cleared, a later start without a new upload makes the loop throw, and
        // the loop's handler then reports IDLE.
        currentMission = null
        missionStatus = WaypointMissionExecuteState.IDLE
        executeStateListener?.onMissionStateUpdate(missionStatus)
        currentExecuteJob?.cancelCoroutine()
        currentExecuteJob = null
        stopExecutingFlow()
        movementManager.resetAll()
        callback?.onSuccess()
    }

    /**
     * No job is touched; the loop sees INTERRUPTED on its next tick and waits without moving,
     * keeping its counter and index.
     */
    override fun pauseMission(callback: CommonCallbacks.CompletionCallback?) {
        missionStatus = WaypointMissionExecuteState.INTERRUPTED
        executeStateListener?.onMissionStateUpdate(missionStatus)
        callback?.onSuccess()
    }

    /**
     * Does not check the current state: it reports RECOVERING, waits 200 ms, then forces
     * EXECUTING, and the loop resumes moving on its next tick.
     */
    override fun resumeMission(callback: CommonCallbacks.CompletionCallback?) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { context, throwable ->
            Timber.tag(TAG).e("Error at resumeMission:${throwable.message}")
            missionStatus = WaypointMissionExecuteState.INTERRUPTED
            executeStateListener?.onMissionStateUpdate(missionStatus)
            callback?.onFailure(DJIWaypointMissionError().build("UNKNOWN"))
        }
        defaultCoroutineScope.launch(coroutineExceptionHandler) {
            missionStatus = WaypointMissionExecuteState.RECOVERING
            executeStateListener?.onMissionStateUpdate(missionStatus)
            delay(200)
            missionStatus = WaypointMissionExecuteState.EXECUTING
            executeStateListener?.onMissionStateUpdate(missionStatus)
            callback?.onSuccess()
        }
    }

    /**
     * Success is reported at once; after about 1.2 s, going through PREPARING and then
     * ENTER_WAYLINE at 1000, 100 and 100 ms, the status reaches EXECUTING and the loop starts.
     */
    private fun startMission(callback: CommonCallbacks.CompletionCallback?) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { context, throwable ->
            Timber.tag(TAG).e("Error at startMission: ${throwable.message}")
            missionStatus = WaypointMissionExecuteState.IDLE
            executeStateListener?.onMissionStateUpdate(missionStatus)
            callback?.onFailure(DJIWaypointMissionError().build("UNKNOWN"))
        }
        currentExecuteJob = defaultCoroutineScope.launch(coroutineExceptionHandler) {
            callback?.onSuccess()
            delay(1000)
            missionStatus = WaypointMissionExecuteState.PREPARING
            executeStateListener?.onMissionStateUpdate(missionStatus)
            delay(100)
            missionStatus = WaypointMissionExecuteState.ENTER_WAYLINE
            executeStateListener?.onMissionStateUpdate(missionStatus)
            delay(100)
            missionStatus = WaypointMissionExecuteState.EXECUTING
            executeStateListener?.onMissionStateUpdate(missionStatus)
            // The loop runs in its own job, so `currentExecuteJob` completes right after launching
            // it.
            startExecutingFlow()
        }
    }

    private fun startExecutingFlow() {
        // Cancels any earlier loop first so only one loop moves the aircraft and updates the
        // index.
        stopExecutingFlow()
        val coroutineExceptionHandler = CoroutineExceptionHandler { coroutineContext: CoroutineContext, e: Throwable ->
            Timber.tag(TAG).e("Error at startExecutingFlow: ${e.message}")
            missionStatus = WaypointMissionExecuteState.IDLE
            executeStateListener?.onMissionStateUpdate(missionStatus)
        }
        executingJob = defaultCoroutineScope.launch(coroutineExceptionHandler) {
            currentPointIndex = 0
            // A null mission or a null route throws, and the handler turns that into IDLE. An
            // empty route skips the loop and goes straight to FINISHED and then IDLE.
            totalPointsCount = currentMission?.missionRoute?.size ?: throw Throwable("Mission route is empty")
            // Reports index 0 before any movement.
            waylineListener?.onWaylineExecutingInfoUpdate(
                WaylineExecutingInfo.Builder()
                    .missionFileName(currentMission?.missionName)
                    .waylineID(0)
                    .currentIndex(currentPointIndex)
                    .build()
            )
            // A waypoint counts as reached after several simulated forward moves
            var counter = 0
            // Each tick moves forward once and waits 200 ms. The counter takes ticks 1–5, and the
            // sixth tick advances the index, so one waypoint takes about 1.2 s. For 3 points that
            // is 18 moves, and the last update reports index 3.
            while(currentPointIndex < totalPointsCount) {
                if(missionStatus == WaypointMissionExecuteState.EXECUTING) {
                    (movementManager as AutoflyMovementManager).move(listOf(ParallelMovements.MOVE_FORWARD))
                    if(counter < 5) {
                        counter++
                    } else {
                        currentPointIndex ++
                        counter = 0
                        waylineListener?.onWaylineExecutingInfoUpdate(
                            WaylineExecutingInfo.Builder()
                                .missionFileName(currentMission?.missionName)
                                .waylineID(0)
                                .currentIndex(currentPointIndex)
                                .build()
                        )
                    }
                    delay(200)
                } else if(missionStatus == WaypointMissionExecuteState.INTERRUPTED || missionStatus == WaypointMissionExecuteState.RECOVERING) {
                    delay(200)
                } else {
                    // Any other status, such as IDLE after stop or a second FINISHED, ends the
                    // loop through its handler, which reports IDLE.
                    throw Throwable("Unknown state, stop executing")
                }
            }
            // Movements are reset before FINISHED is reported; FINISHED then lasts 200 ms before
            // IDLE.
            movementManager.resetAll()
            missionStatus = WaypointMissionExecuteState.FINISHED
            executeStateListener?.onMissionStateUpdate(missionStatus)
            delay(200)
            missionStatus = WaypointMissionExecuteState.IDLE
            executeStateListener?.onMissionStateUpdate(missionStatus)
        }
    }

    /**
     * Clearing the reference means a later stop or restart finds no loop left to cancel.
     */
    private fun stopExecutingFlow() {
        executingJob?.cancelCoroutine()
        executingJob = null
    }
}
