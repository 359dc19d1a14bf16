/*
 * Builds a MissionBody from a Mission for REST use; @file:JvmName names the Java class holding
 * this extension function MissionBodyKt.
 */
@file:JvmName("MissionBodyKt")

package com.dorsalix.icarus.core_models.rest

fun Mission.toMissionBody(): MissionBody {
    // id is always set to null here. route and waylineFolders go through copyRoute and
    // copyFolders, and missionType takes missionTypeChecked; every other value is assigned
    // straight from the Mission.
    return MissionBody(
        id = null,
        createdTimestamp = this.createdTimestamp,
        updatedTimestamp = this.updatedTimestamp,
        missionName = this.missionName,
        owner = this.owner,
        route = this.route?.copyRoute(),
        isSmartInspect = this.isSmartInspect,
        heightMode = this.heightMode,
        teamId = this.teamId,
        overlay = this.overlay,
        description = this.description,
        startPoint = this.startPoint,
        companyId = this.companyId,
        createdAtId = this.createdAtId,
        isImported = this.isImported,
        missionType = this.missionTypeChecked,
        positioningType = this.positioningType,
        surveySettings = this.surveySettings,
        missionConfig = this.missionConfig,
        waylineFolders = this.waylineFolders?.copyFolders(),
        templateFolder = this.templateFolder,
    )
}
