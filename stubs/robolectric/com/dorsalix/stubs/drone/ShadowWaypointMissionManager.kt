/*
 * Stand-in for the drone maker's WaypointMissionManager (dji.v5.manager.aircraft.waypoint3), which
 * sends a waypoint mission (KMZ file) to the aircraft and runs it through native code: the pushed
 * file's path joins the Aircraft state's uploaded missions, and starting, pausing, resuming and
 * stopping move the Aircraft state's mission state (idle, uploading, ready once a mission is
 * uploaded, executing, interrupted while paused, ready again when stopped), which the execute-state
 * listeners hear. What the state does not allow is refused with the SDK's waypoint errors, and with no
 * aircraft connected every call fails (DISCONNECTED). It flies no route: no actions or waypoint
 * progress are reported.
 */
package com.dorsalix.stubs.drone

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.DJICommonError
import dji.v5.common.error.DJIWaypointMissionError
import dji.v5.manager.aircraft.waypoint3.WaypointMissionExecuteStateListener
import dji.v5.manager.aircraft.waypoint3.WaypointMissionManager
import dji.v5.manager.aircraft.waypoint3.model.WaypointMissionExecuteState
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(WaypointMissionManager::class, isInAndroidSdk = false)
class ShadowWaypointMissionManager {
    private val running = setOf(WaypointMissionExecuteState.EXECUTING, WaypointMissionExecuteState.INTERRUPTED)

    /** Does [change] when the aircraft is connected and [allowed] holds, else tells the callback why not. */
    private fun command(callback: CommonCallbacks.CompletionCallback?, allowed: Boolean, refusal: String, change: () -> Unit) = when {
        !Aircraft.connected -> callback?.onFailure(DJICommonError.FACTORY.build(DJICommonError.DISCONNECTED))
        !allowed -> callback?.onFailure(DJIWaypointMissionError.FACTORY.build(refusal))
        else -> {
            change()
            callback?.onSuccess()
        }
    }

    @Implementation
    fun pushKMZFileToAircraft(path: String, callback: CommonCallbacks.CompletionCallbackWithProgress<Double>?) {
        if (!Aircraft.connected) return callback?.onFailure(DJICommonError.FACTORY.build(DJICommonError.DISCONNECTED)) ?: Unit
        if (Aircraft.missionState in running) return callback?.onFailure(DJIWaypointMissionError.FACTORY.build(DJIWaypointMissionError.CANT_EXCUTE_IN_CURRENT_STATUS)) ?: Unit
        Aircraft.missionState = WaypointMissionExecuteState.UPLOADING
        Aircraft.uploadedMissions += path
        callback?.onProgressUpdate(100.0)
        Aircraft.missionState = WaypointMissionExecuteState.READY
        callback?.onSuccess()
    }

    /** Starts the uploaded mission named as its file (without the extension); ids are its waylines. */
    @Implementation
    fun startMission(name: String, waylineIds: List<Int>?, callback: CommonCallbacks.CompletionCallback?) {
        val uploaded = Aircraft.uploadedMissions.any { File(it).nameWithoutExtension == name }
        command(callback, uploaded && Aircraft.missionState == WaypointMissionExecuteState.READY,
            if (Aircraft.missionState in running) DJIWaypointMissionError.CANNOT_START_WAYLINE_WHEN_WAYLINE_RUNNING else DJIWaypointMissionError.MISSION_INVALID_FILE_NAME) {
            Aircraft.missionState = WaypointMissionExecuteState.EXECUTING
        }
    }

    @Implementation
    fun pauseMission(callback: CommonCallbacks.CompletionCallback?) =
        command(callback, Aircraft.missionState == WaypointMissionExecuteState.EXECUTING, DJIWaypointMissionError.CANNOT_BREAK_WAYLINE_IN_CUR_STATE) {
            Aircraft.missionState = WaypointMissionExecuteState.INTERRUPTED
        }

    @Implementation
    fun resumeMission(callback: CommonCallbacks.CompletionCallback?) =
        command(callback, Aircraft.missionState == WaypointMissionExecuteState.INTERRUPTED, DJIWaypointMissionError.CANT_EXCUTE_IN_CURRENT_STATUS) {
            Aircraft.missionState = WaypointMissionExecuteState.EXECUTING
        }

    @Implementation
    fun stopMission(name: String, callback: CommonCallbacks.CompletionCallback?) =
        command(callback, Aircraft.missionState in running, DJIWaypointMissionError.CANNOT_STOP_WAYLINE_WHEN_WAYLINE_NOT_RUNNING) {
            Aircraft.missionState = WaypointMissionExecuteState.READY
        }

    /** The listener hears the state at once (DISCONNECTED with no aircraft), then each change. */
    @Implementation
    fun addWaypointMissionExecuteStateListener(listener: WaypointMissionExecuteStateListener) {
        Aircraft.missionStateListeners += listener
        listener.onMissionStateUpdate(if (Aircraft.connected) Aircraft.missionState else WaypointMissionExecuteState.DISCONNECTED)
    }

    @Implementation
    fun removeWaypointMissionExecuteStateListener(listener: WaypointMissionExecuteStateListener) {
        Aircraft.missionStateListeners -= listener
    }
}
