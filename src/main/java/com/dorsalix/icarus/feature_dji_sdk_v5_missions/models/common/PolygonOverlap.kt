/*
 * Holds a polygon mission's four optional camera overlap values and moves them between the REST
 * DTO, written WPML XML and parsed WPML XML. The two DTO mappers copy field for field, nulls
 * included. Writing puts one child per non-null value inside wpml:overlap. Reading collects those
 * children back and gives null when none were found, so an all-null overlap that is written out
 * reads back as null rather than as an empty PolygonOverlap.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.MissionPolygonOverlapDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

data class PolygonOverlap(
    val orthoCameraOverlapH: Int? = null,
    val orthoCameraOverlapW: Int? = null,
    val inclinedCameraOverlapH: Int? = null,
    val inclinedCameraOverlapW: Int? = null,
)

fun MissionPolygonOverlapDTO.toTemplateOverlap(): PolygonOverlap {
    return PolygonOverlap(
        orthoCameraOverlapH = orthoCameraOverlapH,
        orthoCameraOverlapW = orthoCameraOverlapW,
        inclinedCameraOverlapH = inclinedCameraOverlapH,
        inclinedCameraOverlapW = inclinedCameraOverlapW
    )
}

fun PolygonOverlap.toMissionPolygonOverlapDTO(): MissionPolygonOverlapDTO {
    return MissionPolygonOverlapDTO(
        orthoCameraOverlapH = orthoCameraOverlapH,
        orthoCameraOverlapW = orthoCameraOverlapW,
        inclinedCameraOverlapH = inclinedCameraOverlapH,
        inclinedCameraOverlapW = inclinedCameraOverlapW
    )
}

/**
 * Each null field is left out rather than written as empty text. The wpml:overlap wrapper is still
 * requested when all four are null.
 */
fun PolygonOverlap.toPolygonOverlapXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element("wpml:overlap") {
        if (orthoCameraOverlapH != null) {
            element("wpml:orthoCameraOverlapH", orthoCameraOverlapH.toString())
        }

        if (orthoCameraOverlapW != null) {
            element("wpml:orthoCameraOverlapW", orthoCameraOverlapW.toString())
        }

        if (inclinedCameraOverlapH != null) {
            element("wpml:inclinedCameraOverlapH", inclinedCameraOverlapH.toString())
        }

        if (inclinedCameraOverlapW != null) {
            element("wpml:inclinedCameraOverlapW", inclinedCameraOverlapW.toString())
        }
    }
}

fun XmlPullParser.toPolygonOverlap(): PolygonOverlap? {
    return readTag("wpml:overlap") {
        var orthoCameraOverlapH: Int? = null
        var orthoCameraOverlapW: Int? = null
        var inclinedCameraOverlapH: Int? = null
        var inclinedCameraOverlapW: Int? = null

        // The loop stops at the first END_TAG that next() returns. Each branch must therefore
        // consume its child through the child's closing tag, or that tag would end the loop early
        // and leave later siblings unread.
        while (next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other non-start events between children are stepped over.
            if (eventType != XmlPullParser.START_TAG) continue
            when (name) {
                "wpml:orthoCameraOverlapH" -> orthoCameraOverlapH = readInt("wpml:orthoCameraOverlapH")
                "wpml:orthoCameraOverlapW" -> orthoCameraOverlapW = readInt("wpml:orthoCameraOverlapW")
                "wpml:inclinedCameraOverlapH" -> inclinedCameraOverlapH = readInt("wpml:inclinedCameraOverlapH")
                "wpml:inclinedCameraOverlapW" -> inclinedCameraOverlapW = readInt("wpml:inclinedCameraOverlapW")
                else -> skip()
            }
        }

        // Yields null when no known child carried a value. For example, an empty wpml:overlap, or
        // one holding only unknown tags that were skipped, gives null. If just
        // orthoCameraOverlapH=80 is found, the result is a PolygonOverlap with the other three
        // fields null.
        if (listOfNotNull(orthoCameraOverlapH, orthoCameraOverlapW, inclinedCameraOverlapH, inclinedCameraOverlapW).isEmpty()) {
            null
        } else {
            PolygonOverlap(
                orthoCameraOverlapH = orthoCameraOverlapH,
                orthoCameraOverlapW = orthoCameraOverlapW,
                inclinedCameraOverlapH = inclinedCameraOverlapH,
                inclinedCameraOverlapW = inclinedCameraOverlapW
            )
        }
    }
}
