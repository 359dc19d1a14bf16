/*
 * Holds one flight task as a flat record with job, mission, inspection and asset summary fields.
 * Only id and updatedAt are required. The route start is stored as two separate coordinates and
 * combined into a location object only when both are present.
 */
package com.dorsalix.icarus.core_models.local.mission.db_models

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TaskType
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

/**
 * Every field except id and updatedAt has a default. geojsonPresent defaults to false; all the
 * other optional fields default to null.
 */
data class FlightTaskLite(
    val id: String,
    val updatedAt: Long,
    val title: String? = null,
    val jobId: String? = null,
    val jobName: String? = null,
    val assignedId: String? = null,
    val type: TaskType? = null,
    val status: UserTaskStatus? = null,
    val flightHistoryCount: Int? = null,
    val libraryItemId: String? = null,
    val missionName: String? = null,
    val missionType: MissionTypeDTO? = null,
    val missionRouteCount: Int? = null,
    val missionDuration: Int? = null,
    val missionDistance: Double? = null,
    val inspectionName: String? = null,
    val assetId: String? = null,
    val assetMarkerCount: Int? = null,
    val geojsonPresent: Boolean = false,
    val routeStartLat: Double? = null,
    val routeStartLng: Double? = null
) {
    /**
     * The null check covers both values. For example, routeStartLat = 48.1 with routeStartLng =
     * null yields null, never a point with one coordinate missing.
     */
    fun getStartRouteLocation(): AutoflyLocationCoordinate2D? =
        if (routeStartLat != null && routeStartLng != null) AutoflyLocationCoordinate2D(
            routeStartLat,
            routeStartLng
        ) else null
}
