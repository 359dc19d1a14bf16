package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_common_essentials.durationInfo
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionHeightMode

/**
 * Null stored timestamps become 0 and stored doubles are truncated to Long. A heightMode that
 * matches no MissionHeightMode value gives a null fixedHeightMode.
 */
fun MissionEntity.asExternalModel(): Mission = Mission(
    // Core fields
    id = id,
    createdTimestamp = createdTimestamp?.toLong() ?: 0L,
    updatedTimestamp = updatedTimestamp?.toLong() ?: 0L,
    missionName = missionName,
    owner = owner,
    route = route,
    isSmartInspect = isSmartInspect,
    fixedHeightMode = MissionHeightMode.entries.firstOrNull { it.value == heightMode },
    teamId = teamId,
    overlay = overlay,
    description = description,
    startPoint = startPoint,
    companyId = companyId,
    createdAtId = createdAtId,
    isImported = isImported,
    missionType = missionType,
    positioningType = positioningType,

    surveySettings = surveySettings?.copy(),
    missionConfig = missionConfig?.copy(),

    waylineFolders = waylineFolders?.map { it.copy() },

    templateFolder = templateFolder?.copy(),
    lenses = lenses,
)

/**
 * Writes missionTypeChecked rather than missionType. Route-derived columns come from the first
 * missionRoute point and are null when the route is null. An empty route gives null coordinates
 * but a count of 0.
 */
fun Mission.asEntity(): MissionEntity {
    // Computed once so executionTime and distance come from the same result.
    val durationInfo = durationInfo()

    return MissionEntity(
        // Core fields
        id = id,
        createdTimestamp = createdTimestamp.toDouble(),
        updatedTimestamp = updatedTimestamp.toDouble(),
        missionName = missionName,
        owner = owner,
        route = route,
        isSmartInspect = isSmartInspect,
        heightMode = fixedHeightMode?.value,
        teamId = teamId,
        overlay = overlay,
        description = description,
        startPoint = startPoint,
        companyId = companyId,
        createdAtId = createdAtId,
        isImported = isImported,
        missionType = missionTypeChecked,
        positioningType = positioningType,

        surveySettings = surveySettings?.copy(),
        missionConfig = missionConfig?.copy(),

        waylineFolders = waylineFolders?.map { it.copy() },

        templateFolder = templateFolder?.copy(),
        lenses = lenses,

        // Mission route details
        initialLatitude = missionRoute?.firstOrNull()?.latitude,
        initialLongitude = missionRoute?.firstOrNull()?.longitude,
        executionTime = durationInfo.executionTime,
        distance = durationInfo.distance.toDouble(),
        missionRoutePointsCount = missionRoute?.size,
    )
}
