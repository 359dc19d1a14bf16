package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template

import com.dorsalix.icarus.core_models.local.mission.TemplateType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.FolderPayloadParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalPitchMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GlobalWaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GlobalWaypointTurnMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MappingPolygonPlacemark
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaylineCoordinateSysParam

/**
 * Only placemarks must be supplied; every other field has a default, so a bare folder is a
 * waypoint template with id 0, speed 1 and height 100. Nested params get fresh instances per
 * construction; payloadParam and mappingPolygon stay null unless set.
 */
data class TemplateFolder(
    val templateType: TemplateType = TemplateType.WAYPOINT,
    val templateId: Int = 0,
    val autoFlightSpeed: Float = 1f,
    val globalHeight: Double = 100.0,
    val caliFlightEnable: Boolean = false,
    val globalUseStraightLine: Boolean = true,
    val waylineCoordinateSysParam: WaylineCoordinateSysParam = WaylineCoordinateSysParam(),
    val gimbalPitchMode: GimbalPitchMode = GimbalPitchMode.USE_POINT_SETTING,
    val globalWaypointHeadingParam: GlobalWaypointHeadingParam = GlobalWaypointHeadingParam(),
    val globalWaypointTurnMode: GlobalWaypointTurnMode = GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE,
    val placemarks: List<TemplatePlacemark>,
    val payloadParam: FolderPayloadParam? = null,
    val mappingPolygon: MappingPolygonPlacemark? = null
)
