/*
 * Converts stored missions and flight tasks, and job DTOs, into the UI wrapper models that the
 * list views bind, doing all formatting up front. Dates go through DateUtil, distances go through
 * metricCheckFormatted with the caller's unit choice, counts become strings, and enums become
 * icon, text and colour resource ids. The list variants only map the single-item converters, so
 * they keep order and size. Task status text and colour come from two private helpers that also
 * take the task's assignee and the current user, so the same status can read and look different
 * for different users. Most nullable source fields pass through as null wrapper fields rather than
 * as placeholder text.
 */
package com.dorsalix.icarus.core_common.extensions

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import com.dorsalix.icarus.core_models.local.mission.JobUIWrapper
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

// region missions

fun MissionLite.toUIWrapper(context: Context, isMetric: Boolean, favoriteMissionsIds: List<String>) =
    MissionUIWrapper(
        id = id,
        name = name,
        updatedDate = updatedAt?.let { DateUtil.userFriendlyDateFormatted(context, it.toLong()) },
        routeSize = routeSize?.toString(),
        distance = distance?.toFloat()?.metricCheckFormatted(isMetric),
        duration = duration?.let { DateUtil.secondsFormatted(it) },
        isFavorite = id != null && id in favoriteMissionsIds,
        thumbnailUrl = thumbnailUrl,
    )

/**
 * Each mission searches favoriteMissionsIds from the start, and a mission with a null id is never
 * marked favourite.
 */
fun List<MissionLite>.toUIWrapperList(context: Context, isMetric: Boolean, favoriteMissionsIds: List<String>) =
    map { it.toUIWrapper(context, isMetric, favoriteMissionsIds) }

/**
 * A null type gets the waypoint icon, and all three mapping types share one icon.
 */
@DrawableRes
fun MissionTypeDTO?.iconRes(): Int = when (this) {
    MissionTypeDTO.SMART_INSPECT -> R.drawable.ic_mission_smart_inspect
    MissionTypeDTO.CORRIDOR -> R.drawable.ic_mission_corridor
    MissionTypeDTO.MAPPING_2D, MissionTypeDTO.MAPPING_3D, MissionTypeDTO.MAPPING_STRIP -> R.drawable.ic_mission_mapping
    MissionTypeDTO.WAYPOINT, null -> R.drawable.ic_mission_waypoint
}

/**
 * Unlike iconRes, this takes a non-null type, and each type has its own text, so the three mapping
 * types are told apart here.
 */
@StringRes
fun MissionTypeDTO.displayTextRes(): Int = when (this) {
    MissionTypeDTO.WAYPOINT -> R.string.mission_type_waypoint
    MissionTypeDTO.CORRIDOR -> R.string.mission_type_corridor
    MissionTypeDTO.SMART_INSPECT -> R.string.mission_type_smart_inspect
    MissionTypeDTO.MAPPING_2D -> R.string.mission_type_mapping_2d
    MissionTypeDTO.MAPPING_3D -> R.string.mission_type_mapping_3d
    MissionTypeDTO.MAPPING_STRIP -> R.string.mission_type_mapping_strip
}

/**
 * A missing height mode is relative to the start point, as Mission reads it.
 */
@StringRes
fun MissionHeightMode?.displayTextRes(): Int = when (this) {
    MissionHeightMode.RELATIVE_TO_START_POINT, null -> R.string.height_mode_relative_to_start_point
    MissionHeightMode.ABOVE_GROUND_LEVEL -> R.string.height_mode_above_ground_level
    MissionHeightMode.EGM96 -> R.string.height_mode_egm96
    MissionHeightMode.WGS84 -> R.string.height_mode_wgs84
    MissionHeightMode.REAL_TIME_FOLLOW_SURFACE -> R.string.height_mode_real_time_follow_surface
}

// endregion

// region tasks and jobs

/**
 * What the task flies, in this order: its mission, its inspection, its asset.
 */
fun FlightTaskLite.toUIWrapper(
    context: Context,
    isMetric: Boolean,
    userId: String?,
    geofencingAvailable: Boolean,
) = FlightTaskUIWrapper(
    id = id,
    name = title,
    updatedDate = DateUtil.userFriendlyDateFormatted(context, updatedAt),
    jobName = jobName,
    assignedId = assignedId,
    status = status,
    contextPrefixGenericNameRes = when {
        // The first non-null of mission, inspection and asset picks the prefix, and contextName
        // below checks the same order, so both always refer to the same source. With none set, the
        // name is null and the prefix is the none text.
        missionName != null -> R.string.task_context_mission
        inspectionName != null -> R.string.task_context_inspection
        assetId != null -> R.string.task_context_asset
        else -> R.string.task_context_none
    },
    contextName = missionName ?: inspectionName ?: assetId,
    contextTypeIconRes = missionType?.iconRes(),
    geojsonPresent = geofencingAvailable && geojsonPresent,
    contextTypeNameRes = missionType?.displayTextRes(),
    pointsCount = missionRouteCount?.toString(),
    distanceText = missionDistance?.toFloat()?.metricCheckFormatted(isMetric),
    executionTimeText = missionDuration?.let { DateUtil.secondsFormatted(it) },
    assignedVisibleStatus = context.getString(status.visibleStatusRes(assignedId, userId)),
    assignedColorRes = status.statusColorRes(assignedId, userId),
    flightHistoryCount = flightHistoryCount,
)

/**
 * Like the mission list, this gives one wrapper per task, in order, all sharing the caller's unit,
 * user and geofencing values.
 */
fun List<FlightTaskLite>.toUIWrapperList(
    context: Context,
    isMetric: Boolean,
    userId: String?,
    geofencingAvailable: Boolean,
) = map { it.toUIWrapper(context, isMetric, userId, geofencingAvailable) }

/**
 * IN_PROGRESS, COMPLETED and FAILED name themselves; for DRAFT, PUBLISHED or a null status, the
 * label says who holds the task instead. For example, assignedId "a" with userId "a" gives
 * assigned-to-you, with userId "b" gives assigned, and a null assignedId gives not assigned even
 * when userId is null too.
 */
@StringRes
private fun UserTaskStatus?.visibleStatusRes(assignedId: String?, userId: String?): Int = when (this) {
    UserTaskStatus.IN_PROGRESS -> R.string.task_status_in_progress
    UserTaskStatus.COMPLETED -> R.string.task_status_completed
    UserTaskStatus.FAILED -> R.string.task_status_failed
    UserTaskStatus.DRAFT, UserTaskStatus.PUBLISHED, null -> when {
        assignedId == null -> R.string.task_status_not_assigned
        assignedId == userId -> R.string.task_status_assigned_to_you
        else -> R.string.task_status_assigned
    }
}

/**
 * This follows visibleStatusRes: for DRAFT, PUBLISHED or null, a task assigned to this user is
 * white, and every other task, unassigned ones included, is white_40. The null check matters,
 * because with both ids null, assignedId == userId alone would be true and an unassigned task
 * would show white.
 */
@ColorRes
private fun UserTaskStatus?.statusColorRes(assignedId: String?, userId: String?): Int = when (this) {
    UserTaskStatus.IN_PROGRESS -> R.color.geofence_warning
    UserTaskStatus.COMPLETED -> R.color.mission_in_progress
    UserTaskStatus.FAILED -> R.color.autofly_red
    UserTaskStatus.DRAFT, UserTaskStatus.PUBLISHED, null ->
        if (assignedId != null && assignedId == userId) R.color.white else R.color.white_40
}

/**
 * The counts come from the caller, not the DTO; completed and in-progress counts may be null,
 * while tasksCount may not. The shown date is updatedAt, formatted with withYearCheck set to true.
 */
fun FlightJobDTO.toUIWrapper(
    tasksCount: Int,
    completedCount: Int?,
    inProgressCount: Int?,
    dataStatus: CacheDataStatus,
) = JobUIWrapper(
    jobId = id,
    jobName = title,
    jobDate = DateUtil.dateFormatted(updatedAt, withYearCheck = true),
    tasksCount = tasksCount,
    completedCount = completedCount,
    inProgressCount = inProgressCount,
    dataStatus = dataStatus,
)

// endregion
