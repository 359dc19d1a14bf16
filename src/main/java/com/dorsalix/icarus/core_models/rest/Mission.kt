package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class Mission(
    var id: String,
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
    val missionType: MissionTypeDTO? = null,
    val positioningType: MissionPositioningTypeDTO? = null,
    val surveySettings: MissionSurveySettingsDTO? = null,
    val missionConfig: MissionConfigDTO? = null,
    var waylineFolders: List<MissionFolderDTO>? = null,
    val templateFolder: TemplateFolderDTO? = null,
    val lenses: String? = null,
) {
    /**
     * An empty folder list counts as the old format, so route is used instead.
     */
    fun isNewMissionFormat() = waylineFolders.isNullOrEmpty().not()
    fun isModeRelativeToStartPoint(): Boolean {
        // A missing height mode counts as relative to the start point.
        return this.heightMode == null || this.heightMode == MissionHeightMode.RELATIVE_TO_START_POINT
    }

    /**
     * "Site A-1" becomes "SiteA1", and a null name becomes "".
     */
    private fun getParsedMissionName(): String {
        if (missionName != null) {
            return missionName
                .replace(" ", "")
                .filter { it.isLetterOrDigit() }
        }
        return ""
    }

    fun getFixedHeightMode(): MissionHeightMode? {
        // WGS84 heights are reported as EGM96, so every caller of this method, including isAGL,
        // never sees WGS84.
        return if (heightMode == MissionHeightMode.WGS84) {
            MissionHeightMode.EGM96
        } else {
            heightMode
        }
    }
    fun isAGL(): Boolean = getFixedHeightMode() == MissionHeightMode.ABOVE_GROUND_LEVEL
    fun isSI(): Boolean = isSmartInspect == true || missionType == MissionTypeDTO.SMART_INSPECT
    fun getMissionTypeChecked(): MissionTypeDTO {
        // Either Smart Inspect signal overrides missionType. A null type defaults to WAYPOINT.
        if (isSI()) return MissionTypeDTO.SMART_INSPECT
        return missionType ?: MissionTypeDTO.WAYPOINT
    }

    /**
     * Folder routes are joined in folder order, and null routes are skipped.
     */
    fun getMissionRoute(): List<MissionPoint>? =
        if (isNewMissionFormat()) waylineFolders?.flatMap { it.route ?: listOf() } else route

    fun getMissionFolderName(): String {
        val missionPoint = getMissionRoute()?.firstOrNull()

        val allActions1 = missionPoint?.actions?.filterNotNull() ?: listOf()
        val allActions2 = mutableListOf<MissionActionWithParam>()
        missionPoint?.actionGroups?.forEach {
            allActions2.addAll(it.actions ?: listOf())
        }
        val allActions = allActions1 + allActions2

        val createFolderAction = allActions.find { action ->
            action.action == Action.CREATE_FOLDER
        }
        // Uses the first CREATE_FOLDER action on the first route point, checking plain actions
        // before action-group actions. If no route or action exists, it falls back to the parsed
        // mission name.
        return createFolderAction?.folderParam?.folderName ?: getParsedMissionName()
    }
}
