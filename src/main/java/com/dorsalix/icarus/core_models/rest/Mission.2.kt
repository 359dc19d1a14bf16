package com.dorsalix.icarus.core_models.rest

fun Mission.copyMission() = Mission(
    id = id,
    createdTimestamp = createdTimestamp,
    updatedTimestamp = updatedTimestamp,
    missionName = missionName,
    owner = owner,
    route = route?.copyRoute(),
    smartInspect = smartInspect,
    heightMode = heightMode,
    teamId = teamId,
    overlay = overlay,
    description = description,
    startPoint = startPoint,
    companyId = companyId,
    createdAtId = createdAtId,
    imported = imported,
    missionType = missionType,
    positioningType = positioningType,
    surveySettings = surveySettings?.copy(),
    missionConfig = missionConfig?.copy(),
    waylineFolders = waylineFolders?.map { it.copy() },
    templateFolder = templateFolder?.copy(),
    lenses = lenses
)

/**
 * Only identity and flight-relevant fields are compared; timestamps, owner, description, overlay,
 * startPoint, createdAtId and imported are ignored. A null route on this mission always gives
 * false.
 */
fun Mission.isSame(mission: Mission) = id == mission.id
    && missionName == mission.missionName
    && teamId == mission.teamId
    && companyId == mission.companyId
    && heightMode == mission.heightMode
    && route?.isSame(mission.route) ?: false
    && smartInspect == mission.smartInspect
    && missionType == mission.missionType
    && positioningType == mission.positioningType
    && surveySettings == mission.surveySettings
    && missionConfig == mission.missionConfig
    && waylineFolders == mission.waylineFolders
    && templateFolder == mission.templateFolder
    && lenses == mission.lenses

/**
 * Two nulls match. Lists must match pairwise in order, so [A, B] against [B, A] is false.
 */
fun List<Mission>?.isSame(missions: List<Mission>?) = if (this == null && missions == null) {
    true
} else if (this?.size != missions?.size || this == null || missions == null) {
    false
} else {
    this.zip(missions).all { (subItem, item) -> subItem.isSame(item) }
}

/**
 * Action group and route are rebuilt, so editing them leaves the source untouched.
 */
fun MissionFolderDTO.copyFolder() = MissionFolderDTO(
    autoFlightSpeed = autoFlightSpeed,
    distance = distance,
    duration = duration,
    startActionGroup = startActionGroup?.copyActions(),
    route = route?.copyRoute()
)

fun List<MissionFolderDTO>.copyFolders(): List<MissionFolderDTO> = mutableListOf<MissionFolderDTO>().also { list ->
    forEach { item -> list.add(item.copyFolder()) }
}
