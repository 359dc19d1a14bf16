/*
 * Converts between the stored MissionEntity and the Mission model in both directions. Gson field
 * names come from the SerializedName annotations. Timestamps are Long on Mission and Double on the
 * entity. asEntity also writes route summary fields (start coordinates, duration, distance, point
 * count) that asExternalModel never reads back. Nested settings, config, folders and template are
 * passed through copy() rather than shared directly.
 */
package com.dorsalix.icarus.core_database.models

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.rest.MissionConfigDTO
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.MissionPositioningTypeDTO
import com.dorsalix.icarus.core_models.rest.MissionSurveySettingsDTO
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TemplateFolderDTO
import com.dorsalix.icarus.core_common_essentials.durationInfo
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionHeightMode

/**
 * Every field except id is nullable with a null default. The route summary fields at the end are
 * set only by asEntity. The SerializedName annotations map createdAt, updatedAt, name and
 * isSmartInspect in JSON onto these property names.
 */
data class MissionEntity(
    var id: String,
    @SerializedName("createdAt")
    val createdTimestamp: Double? = null,
    @SerializedName("updatedAt")
    val updatedTimestamp: Double? = null,
    @SerializedName("name")
    val missionName: String? = null,
    val owner: String? = null,
    var route: List<MissionPoint>? = null,
    @SerializedName("isSmartInspect")
    val isSmartInspect: Boolean? = null,
    val heightMode: String? = null,
    var teamId: String? = null,
    var overlay: Int? = null,
    var description: String? = null,
    var startPoint: String? = null,
    var companyId: String? = null,
    var createdAtId: String? = null,
    var isImported: Boolean? = null,
    val missionType: MissionTypeDTO? = null,
    val positioningType: MissionPositioningTypeDTO? = null,
    val surveySettings: MissionSurveySettingsDTO? = null,
    val missionConfig: MissionConfigDTO? = null,
    val waylineFolders: List<MissionFolderDTO>? = null,
    val templateFolder: TemplateFolderDTO? = null,
    val lenses: String? = null,
    val routeStartLat: Double? = null,
    val routeStartLng: Double? = null,
    val routeDurationSec: Int? = null,
    val routeDistanceM: Double? = null,
    val routeCount: Int? = null,
)

/**
 * Null stored timestamps become 0 and stored doubles are truncated to Long. A heightMode that
 * matches no MissionHeightMode value gives a null heightMode.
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
    heightMode = MissionHeightMode.entries.firstOrNull { it.value == heightMode },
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
 * Long timestamps widen to Double, so values above 2^53 can lose precision. The start coordinates
 * come from the first missionRoute point and are null when missionRoute is null or empty.
 * routeCount is null only when missionRoute is null: three points give routeCount 3, and an empty
 * list gives 0 with null coordinates.
 */
fun Mission.asEntity(): MissionEntity {
    // Computed once so routeDurationSec and routeDistanceM come from the same durationInfo result.
    val durationInfo = durationInfo()

    // heightMode is taken from fixedHeightMode and missionType from missionTypeChecked, not from
    // plain fields of the same name.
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
        routeStartLat = missionRoute?.firstOrNull()?.latitude,
        routeStartLng = missionRoute?.firstOrNull()?.longitude,
        routeDurationSec = durationInfo.executionTime,
        routeDistanceM = durationInfo.distance.toDouble(),
        routeCount = missionRoute?.size,
    )
}
