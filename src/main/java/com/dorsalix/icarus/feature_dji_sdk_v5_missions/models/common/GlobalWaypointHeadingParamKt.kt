/*
 * Converts the global waypoint heading settings between the local model, the REST DTO and WPML
 * XML. The two DTO mappers are inverses, and so are the XML writer and the pull-parser reader. The
 * writer emits the children in a fixed order, but the reader accepts them in any order and passes
 * unrecognised child elements to skip(). The DTO carries no path mode, so a model sent through the
 * DTO and back always comes out with FOLLOW_BAD_ARC.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.rest.WaypointHeadingParamDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Heading widens from Int to Float, so 90 becomes 90.0, and waypointHeadingPathMode is dropped
 * here.
 */
fun GlobalWaypointHeadingParam.toWaypointHeadingParamDTO(): WaypointHeadingParamDTO =
    WaypointHeadingParamDTO(
        headingMode = waypointHeadingMode.toWaypointHeadingModeDTO(),
        headingAngle = heading.toFloat(),
        waypointPoiPoint = waypointPoiPoint
    )

/**
 * A null angle becomes 0 and a fractional one is truncated toward zero, so 45.7 gives 45 and -45.7
 * gives -45. The path mode takes the constructor default.
 */
fun WaypointHeadingParamDTO.toGlobalWaypointHeadingParam(): GlobalWaypointHeadingParam =
    GlobalWaypointHeadingParam(
        waypointHeadingMode = this.headingMode.toWaypointHeadingMode(),
        heading = this.headingAngle?.toInt() ?: 0,
        waypointPoiPoint = this.waypointPoiPoint
    )

fun GlobalWaypointHeadingParam.toGlobalWaypointHeadingParamXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element("wpml:globalWaypointHeadingParam") {
        element("wpml:waypointHeadingMode", waypointHeadingMode.value)
        element("wpml:waypointHeadingAngle", heading.toString())

        // The point of interest is written only when one is set, as latitude, longitude and
        // altitude joined by commas, for example 30.5,-97.1,120.0. The reader below splits on
        // those same commas.
        waypointPoiPoint?.let {
            element(
                "wpml:waypointPoiPoint",
                "${it.latitude},${it.longitude},${it.altitude}"
            )
        }

        element("wpml:waypointHeadingPathMode", waypointHeadingPathMode.value)
    }
}

/**
 * Returns null when no waypointHeadingAngle child was read, whatever other children were present.
 */
fun XmlPullParser.toGlobalWaypointHeadingParam(): GlobalWaypointHeadingParam? =
    readTag("wpml:globalWaypointHeadingParam") {
        var heading: Int? = null
        var headingMode: WaypointHeadingMode? = null
        var pathMode: WaypointHeadingPathMode? = null
        var poiPoint: AutoflyLocationCoordinate3D? = null

        // Walks child events until an END_TAG and acts only on START_TAG events.
        while (next() != XmlPullParser.END_TAG) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (name) {
                        "wpml:waypointHeadingMode" -> {
                            val text = readString("wpml:waypointHeadingMode")
                            // Unknown mode text falls back to SMOOTH_TRANSITION, while a missing
                            // mode element ends up as FOLLOW_WAYLINE when the model is built
                            // below.
                            headingMode = WaypointHeadingMode.entries.firstOrNull { it.value == text }
                                ?: WaypointHeadingMode.SMOOTH_TRANSITION
                        }

                        "wpml:waypointHeadingAngle" -> {
                            heading = readInt("wpml:waypointHeadingAngle")
                        }

                        "wpml:waypointPoiPoint" -> {
                            readString("wpml:waypointPoiPoint")
                                ?.split(",")
                                ?.let {
                                    if (it.size == 3) {
                                        poiPoint = AutoflyLocationCoordinate3D(
                                            latitude = it[0].toDouble(),
                                            longitude = it[1].toDouble(),
                                            altitude = it[2].toFloat()
                                        )
                                    }
                                }

                        }

                        "wpml:waypointHeadingPathMode" -> {
                            // Unknown text maps to FOLLOW_BAD_ARC, which is also the value used
                            // when the element is missing.
                            pathMode = readString("wpml:waypointHeadingPathMode")
                                ?.let { text -> WaypointHeadingPathMode.entries.firstOrNull { it.value == text } ?: WaypointHeadingPathMode.FOLLOW_BAD_ARC }
                        }

                        else -> {
                            skip()
                        }
                    }
                }
            }
        }

        heading?.let {
            GlobalWaypointHeadingParam(
                waypointHeadingMode = headingMode ?: WaypointHeadingMode.FOLLOW_WAYLINE,
                heading = it,
                waypointHeadingPathMode = pathMode ?: WaypointHeadingPathMode.FOLLOW_BAD_ARC,
                waypointPoiPoint = poiPoint
            )
        }
    }
