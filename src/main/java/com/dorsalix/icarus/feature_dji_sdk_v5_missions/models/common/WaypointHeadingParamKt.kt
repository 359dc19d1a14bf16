/*
 * Converts a waypoint heading setting between its domain model, its REST DTO and WPML XML. toXML
 * writes a wpml:waypointHeadingParam element, and toHeadingParam reads the same child tags back,
 * so the two must agree on the enum value strings and the POI point text format. The parser keeps
 * each child in a nullable local and uses fixed defaults for missing modes. The heading angle is
 * the only child that must be present.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.rest.WaypointHeadingParamDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

internal fun WaypointHeadingParam.toWaypointHeadingParamDTO() =
    WaypointHeadingParamDTO(
        headingMode = waypointHeadingMode.toWaypointHeadingModeDTO(),
        headingAngle = heading,
        waypointPoiPoint = waypointPoiPoint,
        waypointHeadingAngleEnable = waypointHeadingAngleEnable,
        waypointHeadingPoiIndex = waypointHeadingPoiIndex
    )

/**
 * A null headingAngle becomes 0F, so a DTO with no angle still yields a model.
 */
internal fun WaypointHeadingParamDTO.toWaypointHeadingParam(): WaypointHeadingParam =
    WaypointHeadingParam(
        waypointHeadingMode = headingMode.toWaypointHeadingMode(),
        heading = headingAngle?.toFloat() ?: 0F,
        waypointPoiPoint = waypointPoiPoint,
        waypointHeadingAngleEnable = waypointHeadingAngleEnable,
        waypointHeadingPoiIndex = waypointHeadingPoiIndex
    )

/**
 * The mode, angle and path mode tags are always written. The three optional tags are written only
 * when their value is non-null, so a null field leaves no trace in the XML.
 */
internal fun WaypointHeadingParam.toXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element("wpml:waypointHeadingParam") {
        element(
            "wpml:waypointHeadingMode",
            waypointHeadingMode.value,
        )
        element(
            "wpml:waypointHeadingAngle",
            heading.toString(),
        )
        element(
            "wpml:waypointHeadingPathMode",
            headingPathMode.value,
        )
        waypointHeadingAngleEnable?.let {
            element(
                "wpml:waypointHeadingAngleEnable",
                it.toXMLValue(),
            )
        }
        waypointPoiPoint?.let {
            // The point is written as "latitude,longitude,altitude". toHeadingParam splits it on
            // commas and expects exactly three parts.
            element(
                "wpml:waypointPoiPoint",
                "${it.latitude},${it.longitude},${it.altitude}",
            )
        }
        waypointHeadingPoiIndex?.let {
            element(
                "wpml:waypointHeadingPoiIndex",
                it.toString(),
            )
        }
    }
}

internal fun XmlPullParser.toHeadingParam() = readTag("wpml:waypointHeadingParam") {
    // Each local stays null until its tag is read, which lets the construction below tell which
    // tags were present.
    var waypointHeadingMode: WaypointHeadingMode? = null
    var waypointHeadingAngle: Float? = null
    var waypointPoiPoint: AutoflyLocationCoordinate3D? = null
    var waypointHeadingPoiIndex: Int? = null

    var waypointHeadingPathMode: WaypointHeadingPathMode? = null
    var waypointHeadingAngleEnable: Boolean? = null

    var event: Int
    while (true) {
        event = next()
        // The loop ends at the first END_TAG at this level. Each branch must therefore leave the
        // parser past its own child's closing tag, or the loop would stop early.
        if (event == XmlPullParser.END_TAG) break
        // Text, whitespace and other events between the children are passed over.
        if (eventType != XmlPullParser.START_TAG) continue

        when (name) {
            "wpml:waypointHeadingMode" -> {
                // A missing or unknown string matches no entry and falls back to
                // SMOOTH_TRANSITION. For example, "foo" gives SMOOTH_TRANSITION.
                waypointHeadingMode = readString("wpml:waypointHeadingMode").let { value ->
                    WaypointHeadingMode.entries.find { it.value == value }
                } ?: WaypointHeadingMode.SMOOTH_TRANSITION
            }

            "wpml:waypointPoiPoint" -> readString("wpml:waypointPoiPoint")?.split(",")?.let {
                if (it.size == 3) {
                    waypointPoiPoint = AutoflyLocationCoordinate3D(
                        latitude = it[0].toDouble(),
                        longitude = it[1].toDouble(),
                        altitude = it[2].toFloat()
                    )
                }
            }

            "wpml:waypointHeadingPoiIndex" -> {
                waypointHeadingPoiIndex = readInt("wpml:waypointHeadingPoiIndex")
            }

            "wpml:waypointHeadingPathMode" -> {
                // No entry's value is null, so a missing or unknown string gives FOLLOW_BAD_ARC.
                waypointHeadingPathMode = readString("wpml:waypointHeadingPathMode").let { value ->
                    WaypointHeadingPathMode.entries.find { it.value == value }
                } ?: WaypointHeadingPathMode.FOLLOW_BAD_ARC
            }

            "wpml:waypointHeadingAngle" -> {
                // If this tag never appears, the block below returns null instead of a
                // WaypointHeadingParam. No other child has this effect.
                waypointHeadingAngle = readFloat("wpml:waypointHeadingAngle")
            }

            "wpml:waypointHeadingAngleEnable" -> {
                waypointHeadingAngleEnable = readBoolean("wpml:waypointHeadingAngleEnable")
            }

            else -> skip()
        }
    }

    // If the tag is absent, waypointHeadingAngleEnable stays null here, matching toXML, which
    // leaves the tag out only for null.
    WaypointHeadingParam(
        waypointHeadingMode = waypointHeadingMode
            ?: WaypointHeadingMode.SMOOTH_TRANSITION,
        waypointPoiPoint = waypointPoiPoint,
        waypointHeadingAngleEnable = waypointHeadingAngleEnable,
        headingPathMode = waypointHeadingPathMode
            ?: WaypointHeadingPathMode.FOLLOW_BAD_ARC,
        waypointHeadingPoiIndex = waypointHeadingPoiIndex,
        heading = waypointHeadingAngle ?: return@readTag null
    )
}
