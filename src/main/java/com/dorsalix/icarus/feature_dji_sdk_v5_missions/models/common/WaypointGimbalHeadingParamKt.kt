/*
 * Converts the gimbal heading parameter between its DTO, the model and a
 * `wpml:waypointGimbalHeadingParam` XML element. Writing and reading are symmetric: only non-null
 * angles are written, and only recognised child tags are read back.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.WaypointGimbalHeadingParamDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Field-by-field copy, so null angles stay null.
 */
fun WaypointGimbalHeadingParamDTO.toWaypointGimbalHeadingParam() =
    WaypointGimbalHeadingParam(
        waypointGimbalPitchAngle = waypointGimbalPitchAngle,
        waypointGimbalYawAngle = waypointGimbalYawAngle
    )

/**
 * Despite its name, this builds the DTO from the model.
 */
fun WaypointGimbalHeadingParam.toWaypointGimbalHeadingParam() =
    WaypointGimbalHeadingParamDTO(
        waypointGimbalPitchAngle = waypointGimbalPitchAngle,
        waypointGimbalYawAngle = waypointGimbalYawAngle
    )

/**
 * Null angles are left out, so an all-null parameter writes an empty wrapper element. For example,
 * pitch -30 with a null yaw writes only a pitch child containing "-30".
 */
fun WaypointGimbalHeadingParam.toXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element("wpml:waypointGimbalHeadingParam") {
        if (this@toXML.waypointGimbalPitchAngle != null) {
            element("wpml:waypointGimbalPitchAngle", this@toXML.waypointGimbalPitchAngle.toString())
        }

        if (this@toXML.waypointGimbalYawAngle != null) {
            element("wpml:waypointGimbalYawAngle", this@toXML.waypointGimbalYawAngle.toString())
        }
    }
}

/**
 * Angles absent from the XML stay null, and unknown children are skipped.
 */
fun XmlPullParser.toWaypointGimbalHeadingParam(): WaypointGimbalHeadingParam =
    readTag("wpml:waypointGimbalHeadingParam") {
        var param = WaypointGimbalHeadingParam()

        // The loop ends at the first END_TAG that is not consumed by readInt or skip, which is the
        // wrapper's closing tag.
        while (next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are ignored.
            if (eventType != XmlPullParser.START_TAG) {
                continue
            }

            // Each match replaces only its own field, so a repeated tag keeps the last value.
            when (name) {
                "wpml:waypointGimbalPitchAngle" -> param = param.copy(waypointGimbalPitchAngle = readInt("wpml:waypointGimbalPitchAngle"))
                "wpml:waypointGimbalYawAngle" -> param = param.copy(waypointGimbalYawAngle = readInt("wpml:waypointGimbalYawAngle"))
                else -> skip()
            }
        }

        param
    }
