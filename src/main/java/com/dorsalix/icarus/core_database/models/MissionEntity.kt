package com.dorsalix.icarus.core_database.models

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.rest.MissionConfigDTO
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.MissionPositioningTypeDTO
import com.dorsalix.icarus.core_models.rest.MissionSurveySettingsDTO
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TemplateFolderDTO

/**
 * Gson maps the JSON keys createdAt, updatedAt and name onto the renamed fields, and every other
 * key must match its property name exactly. Only id has no default, so Kotlin callers must always
 * pass it, while every other field may be null when absent.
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
