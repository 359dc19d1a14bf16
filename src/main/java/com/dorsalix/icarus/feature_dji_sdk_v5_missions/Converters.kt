/*
 * Converts an AutoflyMission into the SDK mission models: a Template (config plus one
 * TemplateFolder) and a Wayline (config plus one or more WaylineFolders). toWayline picks between
 * two paths. The legacy path builds one folder from mission.route. The folder path builds one
 * folder per mission.waylineFolders entry. Both paths decide per point whether the drone stops,
 * from the config's stop mode and mission.dampingDist, and both number action groups with a
 * counter that runs through one folder. Private helpers fill in heading, gimbal pitch and a
 * leading gimbal action for points that carry only legacy actions.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import com.dorsalix.icarus.core_common.extensions.DampingDistResult
import com.dorsalix.icarus.core_common.extensions.dampingDist
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.mission.AutoflyMission
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionWaypointsStopMode
import com.dorsalix.icarus.core_models.local.mission.DroneInfo
import com.dorsalix.icarus.core_models.local.mission.PayloadInfo
import com.dorsalix.icarus.core_models.local.mission.toTemplateType
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.payloadLensIndexChecked
import com.dorsalix.icarus.core_models.rest.MissionHeightMode
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.isMapping
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toActionGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ExecuteHeightMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.FolderPayloadParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalPitchMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toGimbalPitchModeDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GlobalWaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toGlobalWaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GlobalWaypointTurnMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointTurnMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MappingPolygonPlacemark
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MissionConfig
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionConfig
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.PayloadLensIndex
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.Point
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toTemplateOverlap
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPolygonShootType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPositioningType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.StartActionsGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaylineCoordinateSysParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaypointGimbalHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointGimbalHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaypointHeadingMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointHeadingMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaypointTurnParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointTurnParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.Template
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.TemplateFolder
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.TemplatePlacemark
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.Wayline
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.WaylineFolder
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.WaylinePlacemark
import java.io.IOException
import kotlin.math.roundToInt

private const val ADD_GIMBAL_PITCH_ACTION_FALLBACK = true

/**
 * A mission config on the mission itself is used when present. Otherwise a config is built from
 * the local settings, with a fixed take-off security height of 10.0 and a return-to-home height of 50.0.
 */
fun AutoflyMission.toMissionConfig(isTemplate: Boolean = false): MissionConfig =
    mission.missionConfig?.let {
        // The isTemplate flag only reaches this nested conversion; the fallback config below is
        // the same for template and wayline output.
        it.toMissionConfig(isTemplate)
    } ?: MissionConfig(
        finishAction = this.missionConfig.finishAction.toTemplateFinishAction(),
        exitOnRcLost = this.missionConfig.exitOnRCLost,
        executeRCLostAction = this.missionConfig.lostAction,
        takeOffSecurityHeight = 10.0,
        globalTransitionalSpeed = this.missionConfig.transitionalSpeed,
        globalRHTHeight = 50.0,
        droneInfo = DroneInfo(droneEnumValue = droneEnumValue, droneSubEnumValue = droneSubEnumValue),
        payloadInfo = PayloadInfo(payloadEnumValue = payloadEnumValue)
    )

/**
 * The per-folder path is used only when mission.waylineFolders has at least one entry; a null or
 * empty list gives a single folder built from mission.route.
 */
fun AutoflyMission.toWayline(): Wayline = Wayline(
    missionConfig = this.toMissionConfig(),
    folders = if (!mission.waylineFolders.isNullOrEmpty()) this.toNewWaylineFolders()
    else listOf(this.toWaylineFolder())
)

/**
 * The author keeps only letters and digits, so "a.b-c 1" becomes "abc1".
 */
@Throws(IOException::class)
fun AutoflyMission.toTemplate(): Template = Template(
    author = username.filter { it.isLetterOrDigit() },
    createdTime = mission.createdTimestamp,
    updatedTime = mission.updatedTimestamp,
    missionConfig = toMissionConfig(isTemplate = true),
    folder = toTemplateFolder(),
)

/**
 * Defaults used when the template folder or point lacks a value: speed 1, global height 100,
 * height mode relative to start point, straight lines off globally but on per point. Mapping
 * missions get no placemarks. Per point, ellipsoidHeight takes altitudeWGS and height takes
 * altitudeEGM (height also keeps altitude in above-ground mode), each falling back to altitude. In
 * EGM96 mode with altitude 50, altitudeWGS 97 and altitudeEGM 52, this gives 97 and 52. Pitch is
 * truncated toward zero, so -30.7 becomes -30. Speeds of 0 or below become 1.
 */
fun AutoflyMission.toTemplateFolder(): TemplateFolder = TemplateFolder(
    templateType = mission.missionTypeChecked.toTemplateType(),
    autoFlightSpeed = mission.templateFolder?.autoFlightSpeed ?: 1F,
    globalHeight = mission.templateFolder?.globalHeight?.toDouble() ?: 100.0,
    caliFlightEnable = mission.templateFolder?.caliFlightEnable ?: false,
    globalUseStraightLine = mission.templateFolder?.useStraightLine ?: false,
    waylineCoordinateSysParam = WaylineCoordinateSysParam(
        heightMode = mission.fixedHeightMode?.value ?: MissionHeightMode.RELATIVE_TO_START_POINT.value,
        globalShootHeight = mission.surveySettings?.globalShootHeight,
        surfaceFollowModeEnable = mission.surveySettings?.surfaceFollowModeEnable,
        surfaceRelativeHeight = mission.surveySettings?.surfaceRelativeHeight,
        isRealtimeSurfaceFollow = mission.surveySettings?.isRealtimeSurfaceFollow,
        positioningType = mission.positioningType?.toPositioningType()
    ),
    globalWaypointHeadingParam = mission.templateFolder?.globalHeadingParam?.toGlobalWaypointHeadingParam()
        ?: GlobalWaypointHeadingParam(missionConfig.headingMode.toWaypointHeadingMode()),
    gimbalPitchMode = mission.templateFolder?.gimbalPitchMode?.toGimbalPitchModeDTO() ?: GimbalPitchMode.USE_POINT_SETTING,
    globalWaypointTurnMode = mission.templateFolder?.globalTurnMode?.toWaypointTurnMode() ?: GlobalWaypointTurnMode.COORDINATE_TURN,
    placemarks = if (mission.missionType?.isMapping() == true) emptyList()
    else mission.missionRoute?.mapIndexed { index, point ->
        TemplatePlacemark(
            index = index,
            useGlobalSpeed = point.useGlobalSpeed ?: false,
            ellipsoidHeight = (if (mission.isModeRelativeToStartPoint()) point.altitude
            else point.altitudeWGS ?: point.altitude).toDouble(),
            height = (if (mission.isModeRelativeToStartPoint() || mission.fixedHeightMode == MissionHeightMode.ABOVE_GROUND_LEVEL) point.altitude
            else point.altitudeEGM ?: point.altitude).toDouble(),
            waypointSpeed = point.speedChecked.takeIf { it > 0F } ?: 1F,
            gimbalPitchAngle = point.pitch.toInt(),
            useGlobalHeadingParam = point.useGlobalHeadingParam ?: false,
            useGlobalTurnParam = point.useGlobalTurnParam ?: false,
            useStraightLine = point.useStraightLine ?: true,
            point = Point(AutoflyLocationCoordinate2D(latitude = point.latitude, longitude = point.longitude))
        )
    } ?: emptyList(),
    payloadParam = FolderPayloadParam(
        payloadPositionIndex = payloadPositionIndex,
        imageFormat = mission.lenses.payloadLensIndexChecked()?.toPayloadLensIndex() ?: listOf(PayloadLensIndex.ZOOM, PayloadLensIndex.WIDE, PayloadLensIndex.IR)
    ),
    mappingPolygon = mission.surveySettings?.let {
        // Built whenever surveySettings exists, even with a null polygon, in which case most
        // fields are null. Both heights fall back from the polygon value to globalShootHeight and
        // then to the template folder's global height.
        MappingPolygonPlacemark(
            caliFlightEnable = mission.surveySettings?.polygon?.caliFlightEnable,
            elevationOptimizeEnable = mission.surveySettings?.polygon?.elevationOptimizeEnable,
            smartObliqueEnable = mission.surveySettings?.polygon?.smartObliqueEnable,
            smartObliqueGimbalPitch = mission.surveySettings?.polygon?.smartObliqueGimbalPitch,
            shootType = mission.surveySettings?.polygon?.shootType?.toPolygonShootType(),
            direction = mission.surveySettings?.polygon?.direction,
            margin = mission.surveySettings?.polygon?.margin,
            ellipsoidHeight = mission.surveySettings?.polygon?.ellipsoidHeight ?: mission.surveySettings?.globalShootHeight ?: mission.templateFolder?.globalHeight,
            height = mission.surveySettings?.polygon?.height ?: mission.surveySettings?.globalShootHeight ?: mission.templateFolder?.globalHeight,
            overlap = mission.surveySettings?.polygon?.overlap?.toTemplateOverlap(),
            coordinates = mission.surveySettings?.polygon?.coordinates
        )
    }
)


/**
 * Builds the single folder for missions without wayline folders. The execute height mode comes
 * from fixedHeightMode when set; otherwise it is relative-to-start or WGS84. Each point's
 * executeHeight matches that choice, using altitude when relative and otherwise altitudeWGS,
 * falling back to altitude.
 */
fun AutoflyMission.toWaylineFolder(): WaylineFolder {
    // Action group ids keep counting across all placemarks of the folder
    var seq = 0
    return WaylineFolder(
        autoFlightSpeed = mission.templateFolder?.autoFlightSpeed ?: 1F,
        executeHeightMode = mission.fixedHeightMode?.toExecuteHeightMode() ?: if (mission.isModeRelativeToStartPoint()) ExecuteHeightMode.RELATIVE_TO_START_POINT else ExecuteHeightMode.WGS84,
        placemarks = mission.route?.mapIndexed { index, it ->
            val dampingDistResult = mission.dampingDist(index)
            // STOP_AT_WAYPOINTS stops everywhere. The other two modes stop when the point needs it
            // (any stopping action, or only a hover action) or when dampingDist returns STOP for
            // this index.
            val stopAtWaypoint = when (missionConfig.waypointsStopMode) {
                AutoflyMissionWaypointsStopMode.STOP_AT_WAYPOINTS -> true
                AutoflyMissionWaypointsStopMode.STOP_IF_ACTIONS_PRESENT -> it.needToStopAtWaypoint || dampingDistResult is DampingDistResult.STOP
                AutoflyMissionWaypointsStopMode.NO_STOP -> it.hoverActionPresent || dampingDistResult is DampingDistResult.STOP
            }
            // The heading angle is enabled for every mapped heading mode except MANUALLY, and a
            // speed of 0 or below is sent as 1.
            WaylinePlacemark(
                actionGroup = it.actions.toActionGroups(this@toWaylineFolder, seq, index).apply {
                    // seq is passed in as the first id for this point and then raised by the count
                    // of returned groups. Two groups on point 0 and one on point 1 leave seq at 3
                    // for point 2.
                    seq += this.size
                },
                point = Point(AutoflyLocationCoordinate2D(latitude = it.latitude, longitude = it.longitude)),
                index = index,
                executeHeight = (if (mission.isModeRelativeToStartPoint()) it.altitude else it.altitudeWGS
                    ?: it.altitude).toDouble(),
                waypointSpeed = if (it.speedChecked > 0.0f) it.speedChecked else 1.0f,
                waypointHeadingParam = WaypointHeadingParam(
                    waypointHeadingMode = missionConfig.headingMode.toWaypointHeadingMode(),
                    heading = it.parsedHeadingForMissionFloat,
                    waypointHeadingAngleEnable = missionConfig.headingMode.toWaypointHeadingMode() != WaypointHeadingMode.MANUALLY
                ),
                waypointTurnParam = WaypointTurnParam(
                    waypointTurnMode = when {
                        // The turn mode comes from the config's stop or no-stop setting. The
                        // damping distance is non-zero only for a passing point whose dampingDist
                        // result is PASS.
                        stopAtWaypoint -> missionConfig.stopTurnMode
                        else -> missionConfig.noStopTurnMode
                    }.toWaypointTurnMode(),
                    waypointTurnDampingDist = if (!stopAtWaypoint && dampingDistResult is DampingDistResult.PASS) dampingDistResult.dampingDistance else 0.0
                )
            )
        } ?: emptyList()
    )
}

/**
 * Each wayline folder becomes a WaylineFolder with its own seq counter starting at 0. The height
 * mode is chosen as in toWaylineFolder. Points are indexed from 0 within their folder.
 */
fun AutoflyMission.toNewWaylineFolders(): List<WaylineFolder> = mission.waylineFolders?.map { folder ->
    // Action group ids keep counting across all placemarks of the folder
    var seq = 0
    // The folder's start actions are converted with the zoom base focal length and wrapped only
    // when the folder has them.
    WaylineFolder(
        autoFlightSpeed = folder.autoFlightSpeed ?: 1F,
        executeHeightMode = mission.fixedHeightMode?.toExecuteHeightMode() ?: if (mission.isModeRelativeToStartPoint()) ExecuteHeightMode.RELATIVE_TO_START_POINT else ExecuteHeightMode.WGS84,
        startActionGroup = folder.startActionGroup?.toStartActions(zoomBaseFocalLengthMm)?.let { StartActionsGroup(it) },
        placemarks = folder.route?.mapIndexed { index, it ->
            val autoflyPointIndex = index
            val dampingDistResult = mission.dampingDist(autoflyPointIndex)
            // Same stop rule as the single-folder path. Here it only feeds the fallback turn
            // parameters used when the point has no turnParam.
            val stopAtWaypoint = when (missionConfig.waypointsStopMode) {
                AutoflyMissionWaypointsStopMode.STOP_AT_WAYPOINTS -> true
                AutoflyMissionWaypointsStopMode.STOP_IF_ACTIONS_PRESENT -> it.needToStopAtWaypoint || dampingDistResult is DampingDistResult.STOP
                AutoflyMissionWaypointsStopMode.NO_STOP -> it.hoverActionPresent || dampingDistResult is DampingDistResult.STOP
            }
            // A null or empty actionGroups list sends the point through legacy action conversion.
            // hasActionGroups then suppresses the fallback gimbal pitch parameter.
            val needToConvertLegacyPayloadActions = it.actionGroups.isNullOrEmpty()
            val hasActionGroups = !needToConvertLegacyPayloadActions

            // In the action-group branch, seq rises by one per group before empty groups are
            // filtered, so a dropped group still uses an id. Groups [A, empty, B] keep ids 0 and
            // 2.
            WaylinePlacemark(
                // Points without action groups only carry legacy actions; these are converted
                // to action groups, with a gimbal pitch action added where needed
                actionGroup = if (needToConvertLegacyPayloadActions) {
                    // As in the single-folder path, the returned group count moves seq past the
                    // ids just used.
                    fallbackActions(it).toActionGroups(this@toNewWaylineFolders, seq, index).apply {
                        seq += size
                    }
                } else {
                    // The point has its own action groups; empty ones are dropped
                    it.actionGroups?.map { currentActionGroup ->
                        currentActionGroup.toActionGroup(actionGroupId = seq, zoomBaseFocalLengthMm = zoomBaseFocalLengthMm)
                            .also { seq += 1 }
                    }?.filter { it.actions.isNotEmpty() } ?: emptyList()
                },
                point = Point(AutoflyLocationCoordinate2D(latitude = it.latitude, longitude = it.longitude)),
                index = index,
                executeHeight = (if (mission.isModeRelativeToStartPoint()) it.altitude else it.altitudeWGS
                    ?: it.altitude).toDouble(),
                waypointSpeed = if (it.speedChecked > 0.0f) it.speedChecked else 1.0f,
                waypointHeadingParam = it.headingParam?.toWaypointHeadingParam() ?: fallbackHeadingParam(it),
                waypointTurnParam = it.turnParam?.toWaypointTurnParam() ?: WaypointTurnParam(
                    waypointTurnMode = when {
                        // Without a turnParam on the point, the turn mode is fixed by the stop
                        // decision rather than taken from the config. The damping distance follows
                        // the same PASS rule as above.
                        stopAtWaypoint -> GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE
                        else -> GlobalWaypointTurnMode.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE
                    },
                    waypointTurnDampingDist = if (!stopAtWaypoint && dampingDistResult is DampingDistResult.PASS) dampingDistResult.dampingDistance else 0.0,
                ),
                isRisky = it.isRisky,
                waypointGimbalHeadingParam = it.gimbalHeadingParam?.toWaypointGimbalHeadingParam() ?: fallbackGimbalHeadingParam(it, hasActionGroups)
            )
        } ?: emptyList()
    )
} ?: emptyList()

/**
 * Heading parameters for a point that has none of its own, taken from the template folder's
 * global heading mode or else from the mission config.
 */
private fun AutoflyMission.fallbackHeadingParam(point: MissionPoint): WaypointHeadingParam {
    // The template folder's global heading mode takes precedence over the mission config's heading
    // mode.
    val headingMode = mission.templateFolder?.globalHeadingParam?.headingMode?.toWaypointHeadingMode()
        ?: missionConfig.headingMode.toWaypointHeadingMode()
    // Unlike the single-folder path, the angle is also disabled for FOLLOW_WAYLINE, not only for
    // MANUALLY.
    return WaypointHeadingParam(
        waypointHeadingMode = headingMode,
        heading = point.parsedHeadingForMissionFloat,
        waypointHeadingAngleEnable = headingMode != WaypointHeadingMode.MANUALLY && headingMode != WaypointHeadingMode.FOLLOW_WAYLINE,
    )
}

/**
 * Gimbal pitch from the point itself, only when the point has neither action groups nor gimbal actions.
 */
private fun fallbackGimbalHeadingParam(point: MissionPoint, hasParsedActionGroups: Boolean) = if (hasParsedActionGroups || getHasGimbalAction(point)) null else WaypointGimbalHeadingParam(
    waypointGimbalPitchAngle = point.pitch.roundToInt(),
)

/**
 * The point's legacy actions, with a leading gimbal pitch action when they contain a WPML action
 * but no gimbal action.
 */
private fun fallbackActions(point: MissionPoint): List<MissionActionWithParam> {
    // Null entries are dropped, and a null actions list counts as empty.
    val currentActions: List<MissionActionWithParam> = point.actions?.filterNotNull() ?: emptyList()
    // With no actions there is nothing to prepend.
    if (currentActions.isEmpty()) return currentActions
    // A single WPML action anywhere in the list is enough to call for the gimbal pitch check.
    val needToConvertLegacyPayloadActions = currentActions.any {
        it.isWpmlAction()
    }
    // Lists with no WPML action are returned unchanged.
    if (!needToConvertLegacyPayloadActions) return currentActions
    val hasGimbalAction = getHasGimbalAction(point)
    // Any of the four gimbal actions counted by getHasGimbalAction prevents an extra pitch action.
    if (hasGimbalAction) return currentActions
    // The pitch action goes first, so it runs before the other actions. For [X] with X a WPML
    // action and pitch -90, the result is [GIMBAL_PITCH(-90), X].
    return listOf(
        MissionActionWithParam(
            action = Action.GIMBAL_PITCH,
            param = point.pitch,
        )
    ) + currentActions
}

/**
 * Checks the point's raw legacy actions, with nulls skipped. GIMBAL_PITCH, GIMBAL_PITCH_EVENLY,
 * GIMBAL_YAW and GIMBAL_ROTATE count, and a null list gives false.
 */
private fun getHasGimbalAction(currentPoint: MissionPoint): Boolean {
    return currentPoint.actions?.filterNotNull()?.any {
        it.action == Action.GIMBAL_PITCH ||
                it.action == Action.GIMBAL_PITCH_EVENLY ||
                it.action == Action.GIMBAL_YAW ||
                it.action == Action.GIMBAL_ROTATE
    } ?: false
}

/**
 * The when is exhaustive over MissionHeightMode, so a new enum value fails to compile until it
 * gets a branch here.
 */
fun MissionHeightMode.toExecuteHeightMode() = when (this) {
    MissionHeightMode.RELATIVE_TO_START_POINT -> ExecuteHeightMode.RELATIVE_TO_START_POINT
    MissionHeightMode.REAL_TIME_FOLLOW_SURFACE -> ExecuteHeightMode.REAL_TIME_FOLLOW_SURFACE
    // EGM96, WGS84 and above-ground-level all execute as WGS84. For these modes the placemark
    // heights supply the altitudeWGS value when it is present.
    MissionHeightMode.EGM96 -> ExecuteHeightMode.WGS84
    MissionHeightMode.WGS84 -> ExecuteHeightMode.WGS84
    MissionHeightMode.ABOVE_GROUND_LEVEL -> ExecuteHeightMode.WGS84
}
