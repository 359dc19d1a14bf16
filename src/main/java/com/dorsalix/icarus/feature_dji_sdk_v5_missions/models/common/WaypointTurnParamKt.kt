/*
 * Converts waypoint turn settings between the domain model, the REST DTO and the
 * wpml:waypointTurnParam XML element. Both children are always written, and the parser starts from
 * the model's own defaults, so a parsed element never comes back without values.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.WaypointTurnParamDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

const val MIN_DISTANCE_BETWEEN_POINTS_TO_NOT_STOP = 5.0

/**
 * This value is the damping distance used by the data class default, for a null DTO distance and
 * for a missing or unreadable XML value.
 */
const val DEFAULT_DAMPING_DISTANCE = 1.0

/**
 * The distance is narrowed from Double to Float, so a DTO round trip can change it slightly. For
 * example, 0.1 becomes 0.1f, which is not exactly 0.1 when widened back.
 */
internal fun WaypointTurnParam.toWaypointTurnParamDTO() =
    WaypointTurnParamDTO(
        turnMode = waypointTurnMode.toWaypointTurnModeDTO(),
        dampingDist = waypointTurnDampingDist.toFloat(),
    )

internal fun WaypointTurnParamDTO.toWaypointTurnParam(): WaypointTurnParam =
    WaypointTurnParam(
        waypointTurnMode = turnMode.toWaypointTurnMode(),
        waypointTurnDampingDist = dampingDist?.toDouble() ?: DEFAULT_DAMPING_DISTANCE
    )

internal fun WaypointTurnParam.toXML(
    xmlSerializer: XmlSerializer,
) =
    xmlSerializer.element("wpml:waypointTurnParam") {
        element(
            "wpml:waypointTurnMode",
            waypointTurnMode.value,
        )
        element(
            "wpml:waypointTurnDampingDist",
            waypointTurnDampingDist.toString(),
        )
    }

/**
 * Unlike the heading parser, this block always builds a model. Missing tags keep the defaults, and
 * an unknown mode string falls back to the same default turn mode.
 */
internal fun XmlPullParser.toWaypointTurnParam() = readTag("wpml:waypointTurnParam") {
    var waypointTurnDampingDist = DEFAULT_DAMPING_DISTANCE
    var waypointTurnMode = GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE

    // Reading stops at the first END_TAG at this level, so every branch must consume its child
    // through its closing tag.
    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) continue

        when (name) {
            "wpml:waypointTurnMode" -> {
                waypointTurnMode = readString("wpml:waypointTurnMode").let { value ->
                    GlobalWaypointTurnMode.entries.find { it.value == value }
                } ?: GlobalWaypointTurnMode.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE
            }

            "wpml:waypointTurnDampingDist" -> {
                waypointTurnDampingDist = readDouble("wpml:waypointTurnDampingDist")
                    ?: DEFAULT_DAMPING_DISTANCE
            }

            else -> skip()
        }
    }
    WaypointTurnParam(
        waypointTurnMode = waypointTurnMode,
        waypointTurnDampingDist = waypointTurnDampingDist
    )
}
