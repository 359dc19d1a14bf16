/*
 * Maps mission template DTOs from the REST layer into local SmartInspectTemplate models, and turns
 * those templates into MissionLite list entries and full Mission objects. Waypoints are sorted by
 * sequence during mapping, so every later pairwise walk follows that order. The MissionLite
 * distance and duration come from routeDistanceMeters and estimatedDurationSeconds, which both
 * step through consecutive waypoint pairs via the private distanceTo, while asMission takes its
 * route from the caller instead.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import com.dorsalix.icarus.core_models.local.mission.TemplateWaypoint
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.MissionTemplateDTO
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TemplateWaypointDTO

import kotlin.math.sqrt

// region smart inspect template

fun MissionTemplateDTO.asSmartInspectTemplate() = SmartInspectTemplate(
    id = id,
    name = name,
    description = description,
    assetType = assetType,
    thumbnailUrl = thumbnailUrl,
    assetModelPath = asset?.modelPath,
    assetHeight = asset?.dimensions?.height,
    assetWidth = asset?.dimensions?.width,
    tags = tags,
    createdAt = createdAt,
    updatedAt = updatedAt,
    waypoints = waypoints?.sortedBy { it.sequence }?.map { it.asTemplateWaypoint() } ?: emptyList(),
)

/**
 * A missing position places the waypoint at 0 on every axis, so it still counts toward distance
 * and duration as a point at the origin.
 */
fun TemplateWaypointDTO.asTemplateWaypoint() = TemplateWaypoint(
    name = this.name,
    x = this.position?.x ?: 0.0,
    y = this.position?.y ?: 0.0,
    z = this.position?.z ?: 0f,
    heading = this.heading,
    gimbalPitch = this.gimbalPitch,
    speed = this.speed,
    actions = this.actions,
    sequence = this.sequence
)

//endregion

// region mission lite

fun SmartInspectTemplate.asMissionLite() = MissionLite(
    id = id,
    name = name,
    type = MissionTypeDTO.SMART_INSPECT,
    routeSize = waypoints.size,
    distance = routeDistanceMeters().toDouble(),
    duration = estimatedDurationSeconds(),
    updatedAt = updatedAt.toDouble(),
    thumbnailUrl = thumbnailUrl,
)

/** Total 3D distance along the smart-inspect route, in meters. */
fun SmartInspectTemplate.routeDistanceMeters(): Float {
    // Fewer than two waypoints form no segment, so the route length is zero.
    if (waypoints.size < 2) return 0f
    return waypoints.zipWithNext { a, b -> a.distanceTo(b) }.sum().toFloat()
}

/**
 * Rough mission time estimate: a fixed number of seconds per waypoint transition
 * plus the time to travel each inter-waypoint distance at the target waypoint's speed
 * (falling back to a default speed when unset or zero).
 */
fun SmartInspectTemplate.estimatedDurationSeconds(): Int {
    if (waypoints.isEmpty()) return 0
    // Each of the size minus one transitions costs SECONDS_PER_WAYPOINT before travel time is
    // added. For example, three waypoints with legs of 30 m at speed 5 and 12 m with no speed give
    // 4 + 6 + 4 = 14 seconds, and the final toInt drops any fraction.
    var totalSeconds = ((waypoints.size - 1) * SECONDS_PER_WAYPOINT).toFloat()
    waypoints.zipWithNext().forEach { (from, to) ->
        val speed = to.speed?.takeIf { it != 0f } ?: FALLBACK_SPEED_MS
        totalSeconds += (from.distanceTo(to) / speed).toFloat()
    }
    return totalSeconds.toInt()
}

private fun TemplateWaypoint.distanceTo(other: TemplateWaypoint): Double {
    val dx = other.x - x
    val dy = other.y - y
    val dz = other.z - z
    return sqrt(dx * dx + dy * dy + dz * dz)
}

private const val FALLBACK_SPEED_MS = 3f
private const val SECONDS_PER_WAYPOINT = 2

//endregion

// region mission

fun SmartInspectTemplate.asMission(route: List<MissionPoint>) = Mission(
    id = id,
    createdTimestamp = createdAt,
    updatedTimestamp = updatedAt,
    missionName = name,
    missionType = MissionTypeDTO.SMART_INSPECT,
    description = description,
    route = route,
    heightMode = MissionHeightMode.RELATIVE_TO_START_POINT,
)

//endregion
