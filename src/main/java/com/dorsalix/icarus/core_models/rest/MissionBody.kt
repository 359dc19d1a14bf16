/*
 * Defines the mission payload used in REST calls, with Gson mapping JSON keys onto Kotlin property
 * names. Only createdTimestamp and updatedTimestamp must be supplied; every other property has a
 * default, mostly null.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class MissionBody(
    var id: String? = null,
    @SerializedName("createdAt")
    val createdTimestamp: Long,
    @SerializedName("updatedAt")
    val updatedTimestamp: Long,
    @SerializedName("name")
    val missionName: String? = null,
    @SerializedName("owner")
    val owner: String? = null,
    @SerializedName("route")
    var route: List<MissionPoint>? = null,
    @SerializedName("isSmartInspect")
    val isSmartInspect: Boolean? = null,
    @SerializedName("heightMode")
    val heightMode: MissionHeightMode? = null,
    var teamId: String? = null,
    var overlay: Int? = null,
    var description: String? = null,
    var startPoint: String? = null,
    var companyId: String? = null,
    var createdAtId: String? = null,
    var isImported: Boolean? = null,
    @SerializedName("type")
    val missionType: MissionTypeDTO = MissionTypeDTO.WAYPOINT,
    val positioningType: MissionPositioningTypeDTO? = null,
    val surveySettings: MissionSurveySettingsDTO? = null,
    val missionConfig: MissionConfigDTO? = null,
    val waylineFolders: List<MissionFolderDTO>? = null,
    val templateFolder: TemplateFolderDTO? = null
)
