/*
 * Converts a wayline folder into a REST DTO and into and out of a KML Folder element. The writer
 * emits the scalar wpml fields, then each placemark, then the optional start action group. The
 * reader folds each known child into an immutable WaylineFolder through copy and collects
 * placemarks separately. It skips unknown children, so they are lost on a round trip.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines

import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toActionsDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toMissionRouteDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ExecuteHeightMode
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.StartActionsGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toStartActionGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toStartActionGroupXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.Template
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

const val DEFAULT_WAYPOINT_FLIGHT_SPEED = 1F
 /**
  * Serves as the default speed for a new folder and as the parser's fallback when
  * wpml:autoFlightSpeed reads as null.
  */
 const val DEFAULT_AUTO_FLIGHT_SPEED = 1F

/**
 * Distance and duration are narrowed from Double to Float, and templateId, waylineId and
 * executeHeightMode are not carried over.
 */
fun WaylineFolder.toMissionFolderDTO(
    template: Template,
) = MissionFolderDTO(
    autoFlightSpeed = autoFlightSpeed,
    distance = distance?.toFloat(),
    duration = duration?.toFloat(),
    startActionGroup = startActionGroup?.toActionsDTO(),
    route = placemarks.toMissionRouteDTO(template),
)

/**
 * Writes the <Folder> element into KML
 * Called as part of toWaylineXML
 */
fun WaylineFolder.toWaylineFolderXML(
    xmlSerializer: XmlSerializer
) {
    xmlSerializer.element("Folder") {
        // Add wpml:templateId
        element("wpml:templateId", templateId.toString())
        // Writes the enum's value string, which the parser maps back by matching that value.
        element("wpml:executeHeightMode", executeHeightMode.value)
        // Add wpml:waylineId
        element("wpml:waylineId", waylineId.toString())
        // Add wpml:distance
        distance?.let {
            // A null distance or duration is left out, so parsing the file back leaves it null.
            element("wpml:distance", it.toString())
        }
        // Add wpml:duration
        duration?.let {
            element("wpml:duration", it.toString())
        }
        // Add wpml:autoFlightSpeed
        element("wpml:autoFlightSpeed", autoFlightSpeed.toString())
        // Add waypoints
        placemarks.forEach { waypoint ->
            waypoint.toXML(this)
        }

        startActionGroup?.let {
            it.toStartActionGroupXML(this)
        }

    }
}

/**
 * Expects the parser on a Folder start tag. The loop stops at the first END_TAG it meets, so each
 * branch must consume its child up to that child's own end tag, or the folder ends early.
 */
fun XmlPullParser.toWaylineFolder(): WaylineFolder {
    var waylineFolder = WaylineFolder(placemarks = emptyList())
    val placemarks = mutableListOf<WaylinePlacemark>()
    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) continue
        if (name != null) {
            when (name) {
                "wpml:templateId" -> waylineFolder = waylineFolder.copy(templateId = readInt("wpml:templateId") ?: 0)
                "wpml:executeHeightMode" -> {
                    val heightModeValue = readString("wpml:executeHeightMode")
                    // An unknown or missing mode string falls back to RELATIVE_TO_START_POINT, the
                    // same as the data class default.
                    waylineFolder = waylineFolder.copy(executeHeightMode = ExecuteHeightMode.entries.firstOrNull { it.value == heightModeValue } ?: ExecuteHeightMode.RELATIVE_TO_START_POINT)
                }
                "wpml:waylineId" -> waylineFolder = waylineFolder.copy(waylineId = readInt("wpml:waylineId") ?: 0)
                "wpml:distance" -> waylineFolder = waylineFolder.copy(distance = readDouble("wpml:distance"))
                "wpml:duration" -> waylineFolder = waylineFolder.copy(duration = readDouble("wpml:duration"))
                "wpml:autoFlightSpeed" -> waylineFolder = waylineFolder.copy(autoFlightSpeed = readFloat("wpml:autoFlightSpeed") ?: DEFAULT_AUTO_FLIGHT_SPEED)
                "Placemark" -> {
                    // A placemark that reads as null is dropped, so the folder can end up with
                    // fewer placemarks than the XML holds.
                    val placemark = toWaylinePlacemark()
                    placemark?.let { placemarks.add(it) }
                }
                "wpml:startActionGroup" -> {
                    val startActionGroup = toStartActionGroup()
                    // A null group keeps any earlier one, while a repeated scalar tag overwrites
                    // the earlier value, so the last one wins.
                    startActionGroup?.let { waylineFolder = waylineFolder.copy(startActionGroup = startActionGroup) }
                }
                else -> skip()
            }
        } else {
            skip()
        }
    }
    // Placemarks are attached once at the end, and a folder with none gets an empty list.
    return waylineFolder.copy(placemarks = placemarks)
}
