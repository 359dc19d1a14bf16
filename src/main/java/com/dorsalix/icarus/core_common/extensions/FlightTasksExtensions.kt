/*
 * Estimates how far the drone is from a flight task or mission, and picks the message string for a
 * task status change. A task tied to a mission or inspection is measured from its route start
 * location. A task tied only to an asset is measured against that asset's bounds, which the caller
 * supplies through the lookup function. Each branch returns null when a location or bounds is
 * missing.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.distanceToOrNull
import com.dorsalix.icarus.core_common_essentials.corners
import com.dorsalix.icarus.core_common_essentials.isInBounds
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.Bounds
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

fun FlightTaskLite.distanceToDrone(
    droneLocation: AutoflyLocationCoordinate3D,
    assetBoundsByAtlasId: (String) -> Bounds?,
): Float? =
    when {
        // A mission or inspection name wins over assetId, so a task with both never reaches the
        // asset branch.
        missionName != null || inspectionName != null -> getStartRouteLocation()?.let {
            it.distanceToOrNull(droneLocation)
        }
        assetId != null -> {
            atlasAssetDistanceToDrone(
                atlasId = assetId,
                droneLocation = droneLocation,
                assetBoundsByAtlasId = assetBoundsByAtlasId
            )
        }
        else -> null
    }

fun MissionLite.distanceToDrone(
    droneLocation: AutoflyLocationCoordinate3D
): Float? =
    startRouteLocation?.let { it.distanceToOrNull(droneLocation) }

private fun atlasAssetDistanceToDrone(
    atlasId: String?,
    droneLocation: AutoflyLocationCoordinate3D,
    assetBoundsByAtlasId: (String) -> Bounds?,
): Float? {
    if (atlasId == null) return null

    val bounds = assetBoundsByAtlasId(atlasId)
    if (bounds == null) return null

    val droneLocation2D = droneLocation.asAutoflyLocation2D()
    droneLocation2D?.let {
        val isInBounds: Boolean = it.isInBounds(bounds)
        // Mean distance from the drone to the bounds corners, falling back to 1 when no corner
        // distance could be computed; e.g. corners at 10, 20, 30 and 40 give 25.
        val avgCornerDistance: Float =
            bounds.corners()
                .mapNotNull { droneLocation.asAutoflyLocation2D()?.distanceToOrNull(it) }
                .let { distances ->
                    if (distances.isEmpty()) 1f else distances.sum() / distances.size
                }


        // Inside the bounds the mean is halved, so 25 becomes 12.5.
        return if (isInBounds) {
            avgCornerDistance / 2
        } else {
            avgCornerDistance
        }
    }
    return null
}

fun UserTaskStatus.statusChangedMessageRes(): Int =
    when (this) {
        UserTaskStatus.IN_PROGRESS -> R.string.task_status_changed_to_in_progress
        UserTaskStatus.COMPLETED -> R.string.task_status_changed_to_completed
        UserTaskStatus.FAILED -> R.string.task_status_changed_to_failed
        UserTaskStatus.DRAFT, UserTaskStatus.PUBLISHED -> R.string.task_status_changed
    }
