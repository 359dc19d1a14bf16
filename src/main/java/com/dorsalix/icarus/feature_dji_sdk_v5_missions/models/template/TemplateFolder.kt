/*
 * Holds the settings and placemarks of a template Folder and converts them to and from XML. The
 * writer emits scalar settings and nested parameter blocks in a fixed order, then each placemark,
 * then the optional payload and mapping polygon. The reader starts from an all-default folder and
 * replaces one field by copy as each known tag is met. It gathers waypoint placemarks in a
 * separate list that is attached at the end. Missing tags, and values that do not parse or match
 * an enum, keep the same defaults the constructor uses.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template

import com.dorsalix.icarus.core_models.local.mission.TemplateType
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.FolderPayloadParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GimbalPitchMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GlobalWaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.GlobalWaypointTurnMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MappingPolygonPlacemark
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaylineCoordinateSysParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toFolderPayloadParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toFolderPayloadXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toGlobalWaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toGlobalWaypointHeadingParamXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMappingPolygonPlacemarkXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPolygonPlacemark
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaylineCoordinateSysParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toXML
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Only placemarks lacks a default, so every caller must supply it, even as an empty list. Waypoint
 * templates use placemarks, while other types keep a single mappingPolygon.
 */
data class TemplateFolder(
    val templateType: TemplateType = TemplateType.WAYPOINT,
    val templateId: Int = 0,
    val autoFlightSpeed: Float = 1f,
    val globalHeight: Double = DEFAULT_GLOBAL_HEIGHT,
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

/**
 * Serves as both the constructor default and the parse fallback for wpml:globalHeight, so a
 * missing or unreadable height reads back as 100.0.
 */
const val DEFAULT_GLOBAL_HEIGHT = 100.0

fun TemplateFolder.toXML(xmlSerializer: XmlSerializer) =
    xmlSerializer.element("Folder") {
        // templateType is written first, which lets the reader know the type before it reaches any
        // Placemark.
        element("wpml:templateType", templateType.value)
        element("wpml:templateId", templateId.toString())

        waylineCoordinateSysParam.toXML(this)

        // Numbers use Kotlin toString, so a speed of 5f is written as 5.0 and a height of 100.0 as
        // 100.0.
        element("wpml:autoFlightSpeed", autoFlightSpeed.toString())
        element("wpml:globalHeight", globalHeight.toString())
        element("wpml:caliFlightEnable", caliFlightEnable.toXMLValue())
        element("wpml:gimbalPitchMode", gimbalPitchMode.value)

        globalWaypointHeadingParam.toGlobalWaypointHeadingParamXML(this)

        element("wpml:globalWaypointTurnMode", globalWaypointTurnMode.value)
        element("wpml:globalUseStraightLine", globalUseStraightLine.toXMLValue())

        // Each placemark writes its own Placemark element in list order; an empty list writes
        // none.
        if (placemarks.isNotEmpty())
            placemarks.forEach { placemark ->
                placemark.toTemplatePlacemarkXML(this)
            }

        // A null payload or polygon writes nothing, and reading such a document leaves those
        // fields null.
        payloadParam?.let {
            it.toFolderPayloadXML(this)
        }

        mappingPolygon?.let {
            it.toMappingPolygonPlacemarkXML(this)
        }
    }

fun XmlPullParser.toTemplateFolder(): TemplateFolder {
    // Starting from defaults means any tag absent from the document keeps the constructor value.
    var folder = TemplateFolder(placemarks = emptyList())
    val templatePlacemarks = mutableListOf<TemplatePlacemark>()

    // Like the Template reader, this loop ends at the first END_TAG, so it relies on each branch
    // consuming its child element completely.
    while (next() != XmlPullParser.END_TAG) {
        if (eventType == XmlPullParser.START_TAG) {
            when (name) {
                "wpml:templateType" -> {
                    // A value that matches no TemplateType, or an absent value, falls back to
                    // WAYPOINT.
                    val value = readString("wpml:templateType")
                    folder = folder.copy(
                        templateType = TemplateType.entries.firstOrNull { it.value == value } ?: TemplateType.WAYPOINT
                    )
                }
                "wpml:templateId" -> folder = folder.copy(
                    templateId = readInt("wpml:templateId") ?: 0
                )
                "wpml:waylineCoordinateSysParam" -> {
                    // A null result from the nested reader leaves the default parameter in place
                    // instead of clearing it.
                    toWaylineCoordinateSysParam()?.let {
                        folder = folder.copy(waylineCoordinateSysParam = it)
                    }
                }
                "wpml:autoFlightSpeed" -> folder = folder.copy(
                    autoFlightSpeed = readFloat("wpml:autoFlightSpeed") ?: 1.0f
                )
                "wpml:globalHeight" -> folder = folder.copy(
                    globalHeight = readDouble("wpml:globalHeight") ?: DEFAULT_GLOBAL_HEIGHT
                )
                "wpml:caliFlightEnable" -> folder = folder.copy(
                    caliFlightEnable = readBoolean("wpml:caliFlightEnable") ?: false
                )
                "wpml:gimbalPitchMode" -> {
                    val value = readString("wpml:gimbalPitchMode")
                    folder = folder.copy(
                        gimbalPitchMode = GimbalPitchMode.entries.firstOrNull { it.value == value } ?: GimbalPitchMode.USE_POINT_SETTING
                    )
                }
                "wpml:globalWaypointHeadingParam" -> {
                    toGlobalWaypointHeadingParam()?.let {
                        folder = folder.copy(globalWaypointHeadingParam = it)
                    }
                }
                "wpml:globalWaypointTurnMode" -> {
                    val value = readString("wpml:globalWaypointTurnMode")
                    folder = folder.copy(
                        globalWaypointTurnMode = GlobalWaypointTurnMode.entries.firstOrNull { it.value == value } ?: GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE
                    )
                }
                "wpml:globalUseStraightLine" -> folder = folder.copy(
                    globalUseStraightLine = readBoolean("wpml:globalUseStraightLine") ?: true
                )
                "wpml:payloadParam" -> {
                    // Unlike the nested readers above, the result is stored here even when it is
                    // null.
                    folder = folder.copy(
                        payloadParam = toFolderPayloadParam()
                    )
                }
                "Placemark" -> {
                    // Waypoint templates collect placemarks; any other type reads a mapping polygon
                    if (folder.templateType == TemplateType.WAYPOINT) {
                        // The branch depends on the type read so far. A Placemark that comes
                        // before wpml:templateType is treated as a waypoint, because the type
                        // still holds its WAYPOINT default. A null result from the placemark
                        // reader is dropped.
                        toTemplatePlacemark()?.let { templatePlacemarks.add(it) }
                    } else {
                        // Each non-waypoint Placemark replaces the previous polygon, so only the
                        // last one is kept.
                        folder = folder.copy(
                            mappingPolygon = toPolygonPlacemark()
                        )
                    }
                }
                else -> skip()
            }
        }
    }

    // Placemarks are attached once at the end; for non-waypoint types the list stays empty.
    return folder.copy(placemarks = templatePlacemarks)
}
