/*
 * Maps the DJI waypoint mission execution state onto the app's BaseMissionState, one to one except
 * for READY. Null maps to UNKNOWN, and the caller's isMissionPushed flag splits READY into
 * ready-to-execute or ready-to-upload.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_models.local.BaseMissionState

import dji.v5.manager.aircraft.waypoint3.model.WaypointMissionExecuteState

fun WaypointMissionExecuteState?.toBaseMissionState(
    isMissionPushed: Boolean = false
): BaseMissionState {
    return when (this) {
        WaypointMissionExecuteState.UNKNOWN -> BaseMissionState.UNKNOWN
        WaypointMissionExecuteState.NOT_SUPPORTED -> BaseMissionState.NOT_SUPPORTED
        WaypointMissionExecuteState.DISCONNECTED -> BaseMissionState.DISCONNECTED
        // READY alone does not say whether a mission is already on the aircraft, so the flag
        // decides; with the default false it reports READY_TO_UPLOAD.
        WaypointMissionExecuteState.READY -> {
            if (isMissionPushed) {
                BaseMissionState.READY_TO_EXECUTE
            } else {
                BaseMissionState.READY_TO_UPLOAD
            }
        }
        WaypointMissionExecuteState.UPLOADING -> BaseMissionState.UPLOADING
        WaypointMissionExecuteState.PREPARING -> BaseMissionState.EXECUTE_PREPARING
        WaypointMissionExecuteState.ENTER_WAYLINE -> BaseMissionState.GOING_TO_FIRST_POINT
        WaypointMissionExecuteState.EXECUTING -> BaseMissionState.EXECUTING
        WaypointMissionExecuteState.FINISHED -> BaseMissionState.FINISHED
        WaypointMissionExecuteState.RECOVERING -> BaseMissionState.RECOVERING
        WaypointMissionExecuteState.INTERRUPTED -> BaseMissionState.INTERRUPTED
        WaypointMissionExecuteState.IDLE -> BaseMissionState.IDLE
        WaypointMissionExecuteState.RETURN_TO_START_POINT -> BaseMissionState.RETURNING_TO_START_POINT
        // The receiver is nullable, so null needs its own branch for the when to be exhaustive.
        null -> BaseMissionState.UNKNOWN
    }
}
