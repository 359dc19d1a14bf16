/*
 * Holds one flight task as an immutable value that combines plain identifiers, timestamps and
 * coordinates with status, type, context, mission and history types from the rest models package.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.FlightHistory
import com.dorsalix.icarus.core_models.rest.FlightTaskContext
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TaskType
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

/**
 * Only id, createdAt and updatedAt must be passed; every other property defaults to null except
 * geojsonPresent, which defaults to false, so FlightTaskEntity("t1", 0L, 0L) is valid. As a data
 * class, its equals, hashCode and copy cover all 33 properties. Counts such as routeCount and
 * flightHistoryCount are separate stored values and are not computed from any list here.
 */
data class FlightTaskEntity(
    val id: String,
    val createdAt: Long,
    val updatedAt: Long,
    val ownerId: String? = null,
    val teamId: String? = null,
    val companyId: String? = null,
    val title: String? = null,
    val status: UserTaskStatus? = null,
    val description: String? = null,
    val jobId: String? = null,
    val type: TaskType? = null,
    val libraryId: String? = null,
    val assets: List<String>? = null,
    val context: FlightTaskContext? = null,
    val userId: String? = null,
    val assignedId: String? = null,
    val assignedAt: Long? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val libraryItemId: String? = null,
    val flightHistory: List<FlightHistory>? = null,
    val routeStartLat: Double? = null,
    val routeStartLng: Double? = null,
    val routeDurationSec: Int? = null,
    val routeDistanceM: Double? = null,
    val routeCount: Int? = null,
    val missionName: String? = null,
    val missionType: MissionTypeDTO? = null,
    val inspectionName: String? = null,
    val assetId: String? = null,
    val assetMarkerCount: Int? = null,
    val geojsonPresent: Boolean = false,
    val flightHistoryCount: Int? = null
)
