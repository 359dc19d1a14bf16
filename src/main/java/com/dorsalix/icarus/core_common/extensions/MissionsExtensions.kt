/*
 * Maps mission-related enums and states to Android string and colour resources, and provides route
 * helpers used when editing or resuming missions. The route helpers decide whether a waypoint may
 * be passed with damping or must stop, flatten folder routes into coordinate lists, choose an
 * approach speed from distance, and build a mission copy whose route starts at a given index. That
 * copy-building path handles two layouts: newer missions keep their points in waylineFolders, and
 * older ones keep them in route. Most helpers catch every Throwable and fall back to a
 * conservative result, STOP or the plain copy, instead of propagating.
 */
package com.dorsalix.icarus.core_common.extensions

import android.annotation.SuppressLint
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_common.distanceToWithAlt
import com.dorsalix.icarus.core_common_essentials.durationInfo as essentialsDurationInfo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.MissionDurationInfo
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionWaypointsStopMode
import com.dorsalix.icarus.core_models.local.mission.BaseMissionFinishAction
import com.dorsalix.icarus.core_models.local.mission.ExecuteRCLostAction
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.WaypointTurnModeDTO
import com.dorsalix.icarus.core_models.rest.copyFolder
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_models.rest.copyRoute
import kotlin.math.max

/**
 * Damping value that dampingDist returns in PASS whenever neither neighbour distance check forces
 * a stop.
 */
const val DEFAULT_DAMPING_DISTANCE = 0.2
/**
 * Limit applied to each neighbour separately: if the previous or the next point is this close or
 * closer, the waypoint gets STOP.
 */
const val MIN_DISTANCE_NEXT_POINT_DAMP_DIST = 0.5
/**
 * Limit applied to the sum of both neighbour distances in dampingDist.
 */
const val MIN_DISTANCE_BETWEEN_POINTS_DAMP_DIST = 1.0

/**
 * Each of these resource mappers is an exhaustive when expression without else, so adding an enum
 * constant fails compilation until it is given a resource here.
 */
@SuppressLint("SwitchIntDef")
fun ExitOnRCLost.formattedStringId(): Int = when (this) {
    ExitOnRCLost.GO_CONTINUE -> R.string.go_continue
    ExitOnRCLost.EXECUTE_LOST_ACTION -> R.string.execute_lost_action
}

@SuppressLint("SwitchIntDef")
fun ExitOnRCLost.formattedDescriptionId(): Int = when (this) {
    ExitOnRCLost.GO_CONTINUE -> R.string.go_continue_description
    ExitOnRCLost.EXECUTE_LOST_ACTION -> R.string.execute_lost_action_description
}

@SuppressLint("SwitchIntDef")
fun ExecuteRCLostAction.formattedStringId(): Int = when (this) {
    ExecuteRCLostAction.GO_BACK -> R.string.return_to_home
    ExecuteRCLostAction.HOVER -> R.string.hover
    ExecuteRCLostAction.LANDING -> R.string.landing
}

@SuppressLint("SwitchIntDef")
fun ExecuteRCLostAction.formattedDescriptionId(): Int = when (this) {
    ExecuteRCLostAction.GO_BACK -> R.string.go_back_description
    ExecuteRCLostAction.HOVER -> R.string.hover_description
    ExecuteRCLostAction.LANDING -> R.string.landing_description
}

@SuppressLint("SwitchIntDef")
fun BaseMissionFinishAction.formattedStringId(): Int = when (this) {
    BaseMissionFinishAction.NO_ACTION -> R.string.finish_action_no_action
    BaseMissionFinishAction.GO_FIRST_WAYPOINT -> R.string.finish_action_go_first_waypoint
    BaseMissionFinishAction.GO_HOME -> R.string.finish_action_go_home
    BaseMissionFinishAction.AUTO_LAND -> R.string.finish_action_auto_land
}

@SuppressLint("SwitchIntDef")
fun BaseMissionFinishAction.formattedDescriptionStringId(): Int = when (this) {
    BaseMissionFinishAction.NO_ACTION -> R.string.finish_action_no_action_description
    BaseMissionFinishAction.GO_FIRST_WAYPOINT -> R.string.finish_action_go_first_waypoint_description
    BaseMissionFinishAction.GO_HOME -> R.string.finish_action_go_home_description
    BaseMissionFinishAction.AUTO_LAND -> R.string.finish_action_auto_land_description
}

@SuppressLint("SwitchIntDef")
fun BaseMissionHeadingMode.formattedStringId(): Int = when (this) {
    BaseMissionHeadingMode.AUTO -> R.string.heading_mode_v1_auto
    BaseMissionHeadingMode.MANUAL -> R.string.heading_mode_v1_control_by_rc
    BaseMissionHeadingMode.WAYPOINT_CUSTOM -> R.string.heading_mode_v1_using_waypoint_heading
    BaseMissionHeadingMode.TOWARDS_POINT_OF_INTEREST -> R.string.heading_mode_v1_towards_point_of_interest
    BaseMissionHeadingMode.USING_INITIAL_DIRECTION -> R.string.heading_mode_v1_using_init_direction
    BaseMissionHeadingMode.SMOOTH_TRANSITION -> R.string.heading_mode_v2_gimbal_yaw_follow
    BaseMissionHeadingMode.FIXED -> R.string.heading_mode_v2_fixed
    BaseMissionHeadingMode.FOLLOW_WAYLINE -> R.string.follow_wayline
}

@SuppressLint("SwitchIntDef")
fun BaseMissionHeadingMode.formattedDescriptionStringId(api: AutoflyMissionAPI? = null): Int {
    if (api == AutoflyMissionAPI.MAVLINK) {
        when (this) {
            BaseMissionHeadingMode.MANUAL -> return R.string.heading_mavlink_manual_description
            BaseMissionHeadingMode.WAYPOINT_CUSTOM -> return R.string.heading_mavlink_custom_description
            BaseMissionHeadingMode.SMOOTH_TRANSITION -> return R.string.heading_mavlink_smooth_description
            BaseMissionHeadingMode.FIXED -> return R.string.heading_mavlink_fixed_description
            else -> {}
        }
    }
    return when (this) {
        BaseMissionHeadingMode.AUTO -> R.string.heading_mode_v2_description_auto
        BaseMissionHeadingMode.MANUAL -> R.string.heading_mode_v2_description_manual
        BaseMissionHeadingMode.WAYPOINT_CUSTOM -> R.string.heading_mode_v2_description_waypoint_custom
        BaseMissionHeadingMode.TOWARDS_POINT_OF_INTEREST -> R.string.heading_mode_v1_description_towards_point_of_interest
        BaseMissionHeadingMode.USING_INITIAL_DIRECTION -> R.string.heading_mode_v1_description_using_init_direction
        BaseMissionHeadingMode.SMOOTH_TRANSITION -> R.string.heading_mode_v2_description_gimbal_yaw_follow
        BaseMissionHeadingMode.FIXED -> R.string.heading_mode_v2_description_fixed
        BaseMissionHeadingMode.FOLLOW_WAYLINE -> R.string.follow_wayline_description
    }
}

@SuppressLint("SwitchIntDef")
fun AutoflyMissionWaypointsStopMode.formattedStringId(): Int = when (this) {
    AutoflyMissionWaypointsStopMode.STOP_AT_WAYPOINTS -> R.string.stop_mode_stop_at_waypoints
    AutoflyMissionWaypointsStopMode.STOP_IF_ACTIONS_PRESENT -> R.string.stop_mode_stop_if_action_present
    AutoflyMissionWaypointsStopMode.NO_STOP -> R.string.stop_mode_no_stop
}

@SuppressLint("SwitchIntDef")
fun AutoflyMissionWaypointsStopMode.formattedDescriptionStringId(): Int = when (this) {
    AutoflyMissionWaypointsStopMode.STOP_AT_WAYPOINTS -> R.string.stop_mode_stop_at_waypoints_description
    AutoflyMissionWaypointsStopMode.STOP_IF_ACTIONS_PRESENT -> R.string.stop_mode_stop_if_action_present_description
    AutoflyMissionWaypointsStopMode.NO_STOP -> R.string.stop_mode_no_stop_description
}

fun Mission.durationInfo(): MissionDurationInfo? {
    // Delegates to the durationInfo extension from core_common_essentials; the import alias gives
    // that call a name distinct from this function.
    return essentialsDurationInfo()
}

//region Waypoint turn mode
@SuppressLint("SwitchIntDef")
fun WaypointTurnModeDTO.formattedStringId(): Int = when (this) {
    WaypointTurnModeDTO.COORDINATE_TURN -> R.string.waypoint_turn_mode_coordinate_turn
    WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE -> R.string.waypoint_turn_mode_to_point_and_pass_with_continuity_curvature
    WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE -> R.string.waypoint_turn_mode_to_point_and_stop_with_discontinuity_curvature
    WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE -> R.string.waypoint_turn_mode_to_point_and_stop_with_continuity_curvature
}

@SuppressLint("SwitchIntDef")
fun WaypointTurnModeDTO.formattedDescriptionStringId(): Int = when (this) {
    WaypointTurnModeDTO.COORDINATE_TURN -> R.string.waypoint_turn_mode_coordinate_turn_description
    WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE -> R.string.waypoint_turn_mode_to_point_and_pass_with_continuity_curvature_description
    WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE -> R.string.waypoint_turn_mode_to_point_and_stop_with_discontinuity_curvature_description
    WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE -> R.string.waypoint_turn_mode_to_point_and_stop_with_continuity_curvature_description
}
//endregion

fun Mission.dampingDist(index: Int): DampingDistResult = try {
    // Only interior points are judged, so index must be in 1 until lastIndex. The first point, the
    // last point, an out-of-range index and a null route all give STOP through the elvis.
    missionRoute?.takeIf { it.isNotEmpty() && index > 0 && index < it.lastIndex }?.let { route ->
        val currentPoint = route[index]
        val nextDist = currentPoint.distanceTo(route[index + 1])
        val prevDist = currentPoint.distanceTo(route[index - 1])
        // Example: previous 0.6 and next 0.6 pass every check and give PASS(0.2), while previous
        // 0.6 and next 0.4 give STOP because 0.4 ≤ 0.5.
        if (prevDist + nextDist <= MIN_DISTANCE_BETWEEN_POINTS_DAMP_DIST ||
            prevDist <= MIN_DISTANCE_NEXT_POINT_DAMP_DIST || nextDist <= MIN_DISTANCE_NEXT_POINT_DAMP_DIST
        ) DampingDistResult.STOP else DampingDistResult.PASS(DEFAULT_DAMPING_DISTANCE)
    } ?: DampingDistResult.STOP
} catch (e: Throwable) {
    // Any exception thrown by the distance calculation also yields STOP.
    DampingDistResult.STOP
}

fun Mission.surveyPolygons(): List<AutoflyLocationCoordinate3D>? {
    // Concatenates every folder's route in folder order. A folder with a null route adds nothing,
    // and the function returns null when the folders are null or all of their routes together are
    // empty.
    return waylineFolders?.let { folders ->
        val tempRoute = ArrayList<AutoflyLocationCoordinate3D>()
        folders.forEach { folder ->
            tempRoute.addAll(folder.route?.map { it.asLocation3D } ?: emptyList())
        }
        tempRoute.ifEmpty { null }
    }
}

/**
 * Shifts longitude to be non-negative and scales it; for example, longitude 0 gives 180 × 360 =
 * 64800, and the range −180..180 maps to 0..129600.
 */
fun AutoflyLocationCoordinate3D.x2D(): Double = (this.longitude + 180) * 360

/**
 * Same scheme for latitude: −90..90 maps to 0..32400, and latitude 0 gives 16200.
 */
fun AutoflyLocationCoordinate3D.y2D(): Double = (this.latitude + 90) * 180

fun Mission.copyWithNewRoute(
    newRoute: List<MissionPoint>,
    startIndex: Int = 0,
    startLocation: AutoflyLocationCoordinate2D? = null
): Mission {
    // The mission and the new route are both copied, so edits to the result do not reach this
    // mission or the caller's list.
    val copyMission = this.copyMission()
    //use clone for missionPoints
    val copyRoute = newRoute.copyRoute()

    // New start point at the given location, taking altitudes and speed from this point
    fun MissionPoint.copyMissionPoint(
        position: AutoflyLocationCoordinate2D,
        heading: Number,
    ): MissionPoint = MissionPoint(
        altitude,
        altitudeWGS,
        altitudeEGM,
        position.latitude,
        position.longitude,
        speedChecked,
        heading = heading
    )
    try {
        if (isNewMissionFormat()) {
            // With one folder, a positive startIndex, a startLocation and a point at startIndex −
            // 1, the route becomes a synthetic start point at startLocation followed by the points
            // from startIndex on.
            copyMission.waylineFolders = if (copyMission.waylineFolders?.size == 1 &&
                copyRoute.getOrNull(startIndex - 1) != null && startLocation != null && startIndex > 0
            ) copyRoute.getOrNull(startIndex - 1)?.let {
                // The synthetic point inherits altitudes, speed and parsed heading from the point
                // just before startIndex.
                val startPoint = it.copyMissionPoint(startLocation, it.parsedHeading)
                copyMission.waylineFolders?.map { folder ->
                    folder.copy(
                        route = listOf(startPoint) + copyRoute.copyRoute().subList(startIndex, copyRoute.size)
                    )
                }
            } else if (copyMission.waylineFolders?.size == 1) copyMission.waylineFolders?.map { folder ->
                folder.copy(
                    route = copyRoute.subList(startIndex, copyRoute.size)
                )
            } else copyMission.waylineFolders?.let { folders ->
                val tempRoute = ArrayList<MissionFolderDTO>()
                // totalSize is the running count of points in earlier folders, so the current
                // folder covers copyRoute indices totalSize until tempSize.
                var totalSize = 0
                folders.forEach { folder ->
                    val size = folder.route?.size ?: 0
                    val tempSize = totalSize + size
                    // Folders that end at or before startIndex are dropped. Example: folder sizes
                    // 3 and 4 with startIndex 5 drop the first folder and give the second
                    // copyRoute[5, 7).
                    if (tempSize > startIndex) {
                        // The folder that contains startIndex is cut to start there, and later
                        // folders keep their full range.
                        val tempStartIndex = max(startIndex, totalSize)
                        tempRoute.add(folder.copyFolder().apply {
                            // This assumes copyRoute is laid out folder by folder with the same
                            // sizes; if copyRoute is shorter, subList throws and the catch below
                            // applies.
                            route = copyRoute.subList(
                                tempStartIndex, tempSize
                            )
                        })
                    }
                    totalSize = tempSize
                }
                tempRoute
            }
        } else {
            // In the legacy layout, an out-of-range startIndex keeps the whole copied route.
            // startIndex 0 has no previous point, so it also keeps the whole route, with no
            // synthetic start.
            copyMission.route = if (startIndex >= 0 && startIndex < copyRoute.size) {
                if (copyRoute.getOrNull(startIndex - 1) != null && startLocation != null && startIndex > 0) copyRoute.getOrNull(
                    startIndex - 1
                )?.let {
                    // Same synthetic start point as in the folder case, but its heading comes from
                    // parsedHeadingFloat.
                    listOf(it.copyMissionPoint(startLocation, it.parsedHeadingFloat)) + copyRoute.subList(
                        startIndex,
                        copyRoute.size
                    )
                } else copyRoute.subList(startIndex, copyRoute.size)
            } else copyRoute
        }
    } catch (e: Throwable) {
        // The assignment happens only after its value is computed, so on an exception the field
        // keeps the value copied from this mission and that copy is returned.
        copyMission
    }
    return copyMission
}

fun AutoflyLocationCoordinate3D?.speedByDistanceTo(
    firstPoint: MissionPoint?,
    defaultMin: Float = 1f,
): Float {
    // The first point is reduced to latitude, longitude and altitude so that distanceToWithAlt can
    // compare it with this coordinate.
    val copyFirstPoint = firstPoint?.let { AutoflyLocationCoordinate3D(it.latitude, it.longitude, it.altitude) }
    val distance = this.distanceToWithAlt(copyFirstPoint)
    // Speed is chosen in bands: below 5 gives defaultMin, below 20 gives 4, below 50 gives 10, and
    // anything else gives 15. For example, a distance of 30 gives 10.
    return when {
        distance < 5f -> defaultMin
        distance < 20f -> 4f
        distance < 50f -> 10f
        else -> 15f
    }
}

@SuppressLint("SwitchIntDef")
fun MissionStatus.statusTextRes(): Int =
    when (status) {
        BaseMissionState.UNKNOWN -> R.string.status_unckown
        BaseMissionState.RECOVERING -> R.string.recovering
        BaseMissionState.NOT_SUPPORTED -> R.string.not_supported
        BaseMissionState.READY_TO_EXECUTE -> R.string.ready_to_execute
        BaseMissionState.DISCONNECTED -> R.string.disconnected
        BaseMissionState.INTERRUPTED -> R.string.paused
        BaseMissionState.UPLOADING -> R.string.uploading_mission_to_drone
        BaseMissionState.READY_TO_UPLOAD -> R.string.ready_to_upload
        BaseMissionState.EXECUTE_PREPARING -> R.string.mission_status_preparing
        BaseMissionState.EXECUTING -> R.string.in_progress
        BaseMissionState.GOING_TO_FIRST_POINT -> R.string.mission_status_goint_to_first_point
        BaseMissionState.RETURNING_TO_START_POINT -> R.string.mission_status_returning_to_start_point
        BaseMissionState.IDLE -> R.string.mission_status_idle
        BaseMissionState.FINISHED -> R.string.mission_status_finished
    }

// States are matched by their enum ordinal
@SuppressLint("SwitchIntDef")
fun MissionStatus.statusTextColorRes(): Int = when (status.ordinal) {
    // Because the match is on position in the enum declaration, reordering or inserting
    // BaseMissionState constants changes which states are coloured red or in-progress.
    2, 12 -> R.color.autofly_red
    5, 6, 7, 8, 9 -> R.color.mission_in_progress
    else -> R.color.white
}

/**
 * The label depends only on whether a mission is already selected.
 */
fun MissionStatus.loadMissionTextRes(): Int = if (selectedMission == null) R.string.load_mission
else R.string.load_new_mission

/**
 * True only for the three transit or recovery states named here; every other state returns false.
 */
fun BaseMissionState.needStopOnPause(): Boolean =
    this == BaseMissionState.GOING_TO_FIRST_POINT || this == BaseMissionState.RETURNING_TO_START_POINT || this == BaseMissionState.RECOVERING

/**
 * The mission list a mission of this type is shown in, matching toScreen.
 */
fun MissionTypeDTO.toTaskUIType(): FlightTasksUIType = when (this) {
    // All three mapping types collapse into the single MAPPING list, and the when must stay
    // exhaustive over MissionTypeDTO.
    MissionTypeDTO.WAYPOINT -> FlightTasksUIType.WAYPOINTS
    MissionTypeDTO.SMART_INSPECT -> FlightTasksUIType.SMART_INSPECT
    MissionTypeDTO.MAPPING_2D, MissionTypeDTO.MAPPING_3D, MissionTypeDTO.MAPPING_STRIP -> FlightTasksUIType.MAPPING
    MissionTypeDTO.CORRIDOR -> FlightTasksUIType.CORRIDOR
}
