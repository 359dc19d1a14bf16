/*
 * Maps a REST flight task to its database row and back. toEntity also fills summary columns
 * derived from the task's mission and context: route start, duration, distance, point count,
 * names, asset data and a geometry flag. toModel copies only the base fields, so those summaries
 * exist only in the row and are dropped on the way back.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_common_essentials.durationInfo
import com.dorsalix.icarus.core_models.rest.FlightTask

fun FlightTask.toEntity(): FlightTaskEntity {

    // Comes from context.mission, not the task's own mission read below. It is computed once and
    // feeds both the seconds and the metres columns, and both stay null when context or its
    // mission is null.
    val duration = context?.mission?.durationInfo()

    // Supplies the route start and routeCount. An empty route gives a count of 0, but the start
    // falls back to the task's own coordinates, as it also does when the mission is null.
    val missionPoints = mission?.missionRoute

    // geojsonPresent is true if either geojson or maxDistance is set, and false when context is
    // null.
    return FlightTaskEntity(
        id = this.id,
        createdAt = this.createdAt,
        updatedAt = this.updatedAt,
        ownerId = this.ownerId,
        teamId = this.teamId,
        companyId = this.companyId,
        title = this.title,
        status = this.status,
        description = this.description,
        jobId = this.jobId,
        type = this.type,
        libraryId = this.libraryId,
        assets = this.assets,
        context = this.context,
        userId = this.userId,
        assignedId = this.assignedId,
        assignedAt = this.assignedAt,
        latitude = this.latitude,
        longitude = this.longitude,
        libraryItemId = this.libraryItemId,
        flightHistory = this.flightHistory,
        routeStartLat = missionPoints?.firstOrNull()?.latitude ?: this.latitude,
        routeStartLng = missionPoints?.firstOrNull()?.longitude ?: this.longitude,
        routeDurationSec = duration?.executionTime,
        routeDistanceM = duration?.distance?.toDouble(),
        routeCount = missionPoints?.size,
        missionName = this.mission?.missionName,
        missionType = this.mission?.missionTypeChecked,
        inspectionName = context?.properties?.name,
        assetId = context?.asset?.id,
        assetMarkerCount = context?.asset?.totalMarkers,
        geojsonPresent = context?.geojson != null || context?.maxDistance != null,
        flightHistoryCount = flightHistory?.size
    )
}

fun FlightTaskEntity.toModel(): FlightTask = FlightTask(
    id = this.id,
    createdAt = this.createdAt,
    updatedAt = this.updatedAt,
    ownerId = this.ownerId,
    teamId = this.teamId,
    companyId = this.companyId,
    title = this.title,
    status = this.status,
    description = this.description,
    jobId = this.jobId,
    type = this.type,
    libraryId = this.libraryId,
    assets = this.assets,
    context = this.context,
    userId = this.userId,
    assignedId = this.assignedId,
    assignedAt = this.assignedAt,
    latitude = this.latitude,
    longitude = this.longitude,
    libraryItemId = this.libraryItemId,
    flightHistory = this.flightHistory
)
