/*
 * Models a mission as Gson reads it (the SerializedName keys map JSON fields) and derives
 * flight-facing values from it. Missions come in two layouts: a legacy one with a flat route, and
 * a newer one whose points sit in wayline folders; missionRoute hides which one is in use. The
 * folder name comes from a CREATE_FOLDER action on the first route point, otherwise from the
 * cleaned mission name. Extension functions copy missions and folders and compare missions field
 * by field.
 */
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
    fun isNewMissionFormat() = waylineFolders.isNullOrEmpty().not()

    /**
     * The JvmName gives this getter its own JVM name, because an is-prefixed property getter would
     * otherwise clash with the same-named function.
     */
    @get:JvmName("isNewMissionFormatValue")
    val isNewMissionFormat: Boolean get() = isNewMissionFormat()

    fun isModeRelativeToStartPoint(): Boolean {
        // A missing height mode counts as relative to the start point.
        return this.heightMode == null || this.heightMode == MissionHeightMode.RELATIVE_TO_START_POINT
    }

    /**
     * Spaces are removed and then every non-letter, non-digit is dropped, so "My Mission #1"
     * becomes "MyMission1"; a null name gives an empty string.
     */
    private fun getParsedMissionName(): String {
        if (missionName != null) {
            return missionName
                .replace(" ", "")
                .filter { it.isLetterOrDigit() }
        }
        return ""
    }

    val fixedHeightMode: MissionHeightMode?
        // WGS84 heights are reported as EGM96, so every caller of this property, including isAGL,
        // never sees WGS84.
        get() = if (heightMode == MissionHeightMode.WGS84) {
            MissionHeightMode.EGM96
        } else {
            heightMode
        }
    fun isAGL(): Boolean = fixedHeightMode == MissionHeightMode.ABOVE_GROUND_LEVEL
    /**
     * A null isSmartInspect falls through to the missionType check.
     */
    fun isSI(): Boolean = isSmartInspect == true || missionType == MissionTypeDTO.SMART_INSPECT

    @get:JvmName("isAGLValue")
    val isAGL: Boolean get() = isAGL()

    @get:JvmName("isSIValue")
    val isSI: Boolean get() = isSI()

    /**
     * Smart Inspect takes priority over the stored type; a null type becomes WAYPOINT.
     */
    val missionTypeChecked: MissionTypeDTO
        get() {
            if (isSI()) return MissionTypeDTO.SMART_INSPECT
            return missionType ?: MissionTypeDTO.WAYPOINT
        }

    /**
     * The new format applies only when waylineFolders is non-empty; folder routes are joined in
     * order, so folders of 3 and 2 points give 5, and a null folder route adds none.
     */
    val missionRoute: List<MissionPoint>?
        get() = if (isNewMissionFormat()) waylineFolders?.flatMap { it.route ?: listOf() } else route

    val missionFolderName: String
        get() {
        // Only the first point of the resolved route is searched.
        val missionPoint = missionRoute?.firstOrNull()

        val pointActions = missionPoint?.actions?.filterNotNull() ?: listOf()
        val groupActions = mutableListOf<MissionActionWithParam>()
        missionPoint?.actionGroups?.forEach {
            groupActions.addAll(it.actions ?: listOf())
        }
        // Point actions come before group actions, so a point-level CREATE_FOLDER wins over one in
        // a group.
        val allActions = pointActions + groupActions

        val createFolderAction = allActions.find { action ->
            action.action == Action.CREATE_FOLDER
        }
        // A found action with a null folderParam or folderName still falls back to the parsed
        // name.
        return createFolderAction?.folderParam?.folderName ?: getParsedMissionName()
    }
}

fun Mission.copyMission() = Mission(
    id = id,
    createdTimestamp = createdTimestamp,
    updatedTimestamp = updatedTimestamp,
    missionName = missionName,
    owner = owner,
    route = route?.copyRoute(),
    isSmartInspect = isSmartInspect,
    heightMode = heightMode,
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
    waylineFolders = waylineFolders?.copyFolders(),
    templateFolder = templateFolder?.copy(),
    lenses = lenses
)

/**
 * Timestamps, owner, overlay, description, startPoint, createdAtId and isImported are not
 * compared; a null route on this mission makes the result false.
 */
fun Mission.isSame(mission: Mission) = id == mission.id
    && missionName == mission.missionName
    && teamId == mission.teamId
    && companyId == mission.companyId
    && heightMode == mission.heightMode
    && route?.isSame(mission.route) ?: false
    && isSmartInspect == mission.isSmartInspect
    && missionType == mission.missionType
    && positioningType == mission.positioningType
    && surveySettings == mission.surveySettings
    && missionConfig == mission.missionConfig
    && waylineFolders == mission.waylineFolders
    && templateFolder == mission.templateFolder
    && lenses == mission.lenses

/**
 * Both null is true; one null or different sizes is false; otherwise elements are compared
 * pairwise in order, so [A, B] and [B, A] differ.
 */
fun List<Mission>?.isSame(missions: List<Mission>?) = if (this == null && missions == null) {
    true
} else if (this?.size != missions?.size || this == null || missions == null) {
    false
} else {
    this.zip(missions).all { (subItem, item) -> subItem.isSame(item) }
}

fun MissionFolderDTO.copyFolder() = MissionFolderDTO(
    autoFlightSpeed = autoFlightSpeed,
    distance = distance,
    duration = duration,
    startActionGroup = startActionGroup?.copyActions(),
    route = route?.copyRoute()
)

/**
 * Builds a new list in the same order, with each folder passed through copyFolder.
 */
fun List<MissionFolderDTO>.copyFolders(): List<MissionFolderDTO> = mutableListOf<MissionFolderDTO>().also { list ->
    forEach { item -> list.add(item.copyFolder()) }
}
