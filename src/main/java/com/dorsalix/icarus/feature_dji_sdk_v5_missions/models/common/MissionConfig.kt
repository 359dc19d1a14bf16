/*
 * Converts mission configuration between the MissionConfig value, its MissionConfigDTO counterpart
 * and a wpml:missionConfig XML element. The DTO mappers copy fields one to one, except that
 * reading a DTO drops the take-off reference values unless isTemplate is set and fills missing
 * drone or payload info with zero-valued objects. The XML writer emits children in a fixed order
 * and writes take-off reference values only for templates. The pull parser accepts children in any
 * order, fills absent fields from the shared defaults, and yields null unless both drone and
 * payload info were read.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.mission.DroneInfo
import com.dorsalix.icarus.core_models.local.mission.ExecuteRCLostAction
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.local.mission.FinishAction
import com.dorsalix.icarus.core_models.local.mission.FlyToWaylineMode
import com.dorsalix.icarus.core_models.local.mission.PayloadInfo
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_models.rest.MissionConfigDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toCoordinate3D
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toCoordinate3DXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toDroneInfo
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toPayloadInfo
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toPayloadInfoXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toXML
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Every field except droneInfo and payloadInfo has a default, so those two must always be
 * supplied; the take-off reference height and point are nullable because non-template configs
 * carry neither.
 */
data class MissionConfig(
    val flyToWaylineMode: FlyToWaylineMode = FlyToWaylineMode.SAFELY,
    val finishAction: FinishAction = FinishAction.NO_ACTION,
    val exitOnRcLost: ExitOnRCLost = ExitOnRCLost.EXECUTE_LOST_ACTION,
    val executeRCLostAction: ExecuteRCLostAction = ExecuteRCLostAction.HOVER,
    val takeOffSecurityHeight: Double = DEFAULT_TAKE_OFF_SECURITY_HEIGHT,
    val takeOffRefPointAGLHeight: Float? = null,
    val takeOffRefPoint: AutoflyLocationCoordinate3D? = null,
    val globalTransitionalSpeed: Float = DEFAULT_GLOBAL_TRANSITIONAL_SPEED,
    val globalRHTHeight: Double = DEFAULT_GLOBAL_RTH_HEIGHT,
    val droneInfo: DroneInfo,
    val payloadInfo: PayloadInfo,
)

/**
 * These defaults serve both as constructor defaults and as the parser's fallbacks when an XML
 * child is absent, so changing one changes both paths.
 */
const val DEFAULT_TAKE_OFF_SECURITY_HEIGHT: Double = 10.0
const val DEFAULT_GLOBAL_TRANSITIONAL_SPEED: Float = 1f
const val DEFAULT_GLOBAL_RTH_HEIGHT: Double = 50.0

/**
 * Take-off reference values survive only when isTemplate is true; for example, a DTO holding a
 * reference point mapped with isTemplate = false yields takeOffRefPoint = null. A null droneInfo
 * or payloadInfo becomes DroneInfo(0) or PayloadInfo(0), so the result is never missing either.
 */
fun MissionConfigDTO.toMissionConfig(
    isTemplate: Boolean = false
): MissionConfig = MissionConfig(
    flyToWaylineMode = flyToWaylineMode,
    finishAction = finishAction,
    exitOnRcLost = exitOnRcLost,
    executeRCLostAction = executeRCLostAction,
    takeOffSecurityHeight = takeOffSecurityHeight,
    takeOffRefPointAGLHeight = if (isTemplate) takeOffRefPointAGLHeight else null,
    takeOffRefPoint = if (isTemplate) takeOffRefPoint else null,
    globalTransitionalSpeed = globalTransitionalSpeed,
    globalRHTHeight = globalRHTHeight,
    droneInfo = droneInfo ?: DroneInfo(0),
    payloadInfo = payloadInfo ?: PayloadInfo(0)
)

/**
 * Copies every field unchanged, including the take-off reference values, so a DTO mapped to a
 * non-template config and back loses those values.
 */
fun MissionConfig.toMissionConfigDTO(): MissionConfigDTO = MissionConfigDTO(
    flyToWaylineMode = flyToWaylineMode,
    finishAction = finishAction,
    exitOnRcLost = exitOnRcLost,
    executeRCLostAction = executeRCLostAction,
    takeOffSecurityHeight = takeOffSecurityHeight,
    takeOffRefPointAGLHeight = takeOffRefPointAGLHeight,
    takeOffRefPoint = takeOffRefPoint,
    globalTransitionalSpeed = globalTransitionalSpeed,
    globalRHTHeight = globalRHTHeight,
    droneInfo = droneInfo,
    payloadInfo = payloadInfo
)

/**
 * Writes one wpml:missionConfig element whose children appear in the order of the calls below;
 * enum fields are written through their value property, matching what the parser compares against.
 */
fun MissionConfig.toMissionConfigXML(xmlSerializer: XmlSerializer, isTemplate: Boolean = false) {
    xmlSerializer.element("wpml:missionConfig") {
        element("wpml:flyToWaylineMode", flyToWaylineMode.value)
        element("wpml:finishAction", finishAction.value)
        element("wpml:exitOnRCLost", exitOnRcLost.value)
        element("wpml:executeRCLostAction", executeRCLostAction.value)
        element("wpml:takeOffSecurityHeight", takeOffSecurityHeight.toString())

        // Only add the optional take-off reference values for templates
        if (isTemplate) {
            // Each optional value is written only when non-null, so a template with no AGL height
            // simply omits that element.
            takeOffRefPointAGLHeight?.let { element("wpml:takeOffRefPointAGLHeight", it.toString()) }
            takeOffRefPoint?.toCoordinate3DXML("wpml:takeOffRefPoint", this)
        }

        // The speed goes through formatSpeed, unlike the heights, which use plain toString.
        element("wpml:globalTransitionalSpeed", globalTransitionalSpeed.formatSpeed())
        element("wpml:globalRTHHeight", globalRHTHeight.toString())
        // Here this is the receiver of the element block, so drone and payload info are nested
        // inside missionConfig after the scalar fields.
        droneInfo.toXML(this)
        payloadInfo.toPayloadInfoXML(this)
    }
}

/**
 * Yields null when drone or payload info is missing; every other child is optional.
 */
fun XmlPullParser.toMissionConfig(): MissionConfig? =
    readTag("wpml:missionConfig") {
        var flyToWaylineMode: FlyToWaylineMode? = null
        var finishAction: FinishAction? = null
        var exitOnRcLost: ExitOnRCLost? = null
        var executeRCLostAction: ExecuteRCLostAction? = null
        var takeOffSecurityHeight: Double? = null
        var globalTransitionalSpeed: Float? = null
        var globalRHTHeight: Double? = null
        var takeOffRefPointAGLHeight: Float? = null
        var takeOffRefPoint: AutoflyLocationCoordinate3D? = null
        var droneInfo: DroneInfo? = null
        var payloadInfo: PayloadInfo? = null

        // Relies on each branch consuming its whole child element, so the first END_TAG reached
        // here is the one closing missionConfig.
        while (next() != XmlPullParser.END_TAG) {
            // Text and whitespace events between children are ignored; only start tags are
            // dispatched.
            if (eventType != XmlPullParser.START_TAG) continue
            when (name) {
                "wpml:flyToWaylineMode" -> {
                    // An unrecognised value falls back to SAFELY, the same as an absent element;
                    // for example, "abc" matches no entry's value and yields SAFELY.
                    flyToWaylineMode = readString("wpml:flyToWaylineMode").let { value ->
                        FlyToWaylineMode.entries.firstOrNull { it.value == value }
                    } ?: FlyToWaylineMode.SAFELY
                }

                "wpml:finishAction" -> {
                    // An unknown finish action falls back to NO_ACTION.
                    finishAction = readString("wpml:finishAction").let { value ->
                        FinishAction.entries.firstOrNull { it.value == value }
                    } ?: FinishAction.NO_ACTION
                }

                "wpml:exitOnRCLost" -> {
                    // An unknown value falls back to EXECUTE_LOST_ACTION.
                    exitOnRcLost = readString("wpml:exitOnRCLost").let { value ->
                        ExitOnRCLost.entries.firstOrNull { it.value == value }
                    } ?: ExitOnRCLost.EXECUTE_LOST_ACTION
                }

                "wpml:executeRCLostAction" -> {
                    // An unknown value falls back to HOVER.
                    executeRCLostAction = readString("wpml:executeRCLostAction").let { value ->
                        ExecuteRCLostAction.entries.firstOrNull { it.value == value }
                    } ?: ExecuteRCLostAction.HOVER
                }

                "wpml:takeOffSecurityHeight" ->
                    takeOffSecurityHeight = readDouble("wpml:takeOffSecurityHeight")

                "wpml:takeOffRefPointAGLHeight" ->
                    takeOffRefPointAGLHeight = readFloat("wpml:takeOffRefPointAGLHeight")

                "wpml:takeOffRefPoint" ->
                    takeOffRefPoint = toCoordinate3D("wpml:takeOffRefPoint", false)

                "wpml:globalTransitionalSpeed" ->
                    globalTransitionalSpeed = readFloat("wpml:globalTransitionalSpeed")

                "wpml:globalRTHHeight" ->
                    globalRHTHeight = readDouble("wpml:globalRTHHeight")

                "wpml:droneInfo" -> droneInfo = toDroneInfo()

                "wpml:payloadInfo" -> payloadInfo = toPayloadInfo()

                else -> skip()
            }
        }

        // Both nested blocks are required; if either is absent, the whole config is discarded even
        // when every other field parsed.
        if (droneInfo != null && payloadInfo != null) {
            // Absent scalars take the constructor defaults, while take-off reference values are
            // kept whenever present, whether or not the source was a template.
            MissionConfig(
                flyToWaylineMode = flyToWaylineMode ?: FlyToWaylineMode.SAFELY,
                finishAction = finishAction ?: FinishAction.NO_ACTION,
                exitOnRcLost = exitOnRcLost ?: ExitOnRCLost.EXECUTE_LOST_ACTION,
                executeRCLostAction = executeRCLostAction ?: ExecuteRCLostAction.HOVER,
                takeOffSecurityHeight = takeOffSecurityHeight ?: DEFAULT_TAKE_OFF_SECURITY_HEIGHT,
                takeOffRefPointAGLHeight = takeOffRefPointAGLHeight,
                takeOffRefPoint = takeOffRefPoint,
                globalTransitionalSpeed = globalTransitionalSpeed ?: DEFAULT_GLOBAL_TRANSITIONAL_SPEED,
                globalRHTHeight = globalRHTHeight ?: DEFAULT_GLOBAL_RTH_HEIGHT,
                droneInfo = droneInfo,
                payloadInfo = payloadInfo
            )
        } else null
    }
