/*
 * Converts a waypoint placemark to and from the wpml XML form used in mission templates. The
 * writer emits one Placemark element with its point and child values, and the reader rebuilds a
 * TemplatePlacemark from the same child names. The flags that default to false are written only
 * when true, and the reader leaves them false when absent, so they survive a write and read round
 * trip. The reader returns null instead of throwing when a required value is missing.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.Point
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPoint
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPointXML

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Writes point, index, both heights and speed unconditionally, in this order, inside a single
 * Placemark element on the given serializer.
 */
fun TemplatePlacemark.toTemplatePlacemarkXML(
    xmlSerializer: XmlSerializer
) = xmlSerializer.element("Placemark") {
    point.toPointXML(this)
    element("wpml:index", "$index")
    element("wpml:ellipsoidHeight", ellipsoidHeight.toString())
    element("wpml:height", height.toString())
    element("wpml:waypointSpeed", waypointSpeed.toString())

    // Written only when true; a missing element parses back as false, so omitting false loses
    // nothing.
    if (useGlobalHeadingParam) {
        element("wpml:useGlobalHeadingParam", useGlobalHeadingParam.toXMLValue())
    }

    if (useGlobalTurnParam) {
        element("wpml:useGlobalTurnParam", useGlobalTurnParam.toXMLValue())
    }
    if (useGlobalSpeed) {
        element("wpml:useGlobalSpeed", useGlobalSpeed.toXMLValue())
    }
    // Omitted entirely when null, which the reader also restores as null.
    gimbalPitchAngle?.toString()?.let { element("wpml:gimbalPitchAngle", it) }
    // Always written because the reader treats a missing value as true, so a false value must
    // appear explicitly.
    element("wpml:useStraightLine", useStraightLine.toXMLValue())

    if (useGlobalHeight) {
        element("wpml:useGlobalHeight", useGlobalHeight.toXMLValue())
    }
}

/**
 * Expects the parser on the Placemark start tag and leaves it on the matching end tag.
 */
fun XmlPullParser.toTemplatePlacemark(): TemplatePlacemark? {
    var point: Point? = null
    var index: Int? = null
    var ellipsoidHeight: Double? = null
    var height: Double? = null
    var waypointSpeed: Float? = null
    var useGlobalHeadingParam: Boolean = false
    var useGlobalTurnParam: Boolean = false
    // The angle is read as a float and truncated toward zero, so "-45.7" becomes -45.
    var gimbalPitchAngle: Int? = null
    var useStraightLine: Boolean = true
    var useGlobalSpeed: Boolean = false
    var useGlobalHeight: Boolean = false

    // Read child elements until the closing tag of the placemark
    while (next() != XmlPullParser.END_TAG) {
        // Text and other non-start events between children are ignored.
        if (eventType != XmlPullParser.START_TAG) {
            continue
        }
        // Each branch must consume its child through its end tag; otherwise that end tag would
        // stop the loop early. Unknown children are skipped whole.
        when (name) {
            "Point" -> point = toPoint()
            "wpml:index" -> index = readInt("wpml:index")
            "wpml:ellipsoidHeight" -> ellipsoidHeight = readDouble("wpml:ellipsoidHeight")
            "wpml:height" -> height = readDouble("wpml:height")
            "wpml:waypointSpeed" -> waypointSpeed = readFloat("wpml:waypointSpeed")
            "wpml:useGlobalHeadingParam" ->
                useGlobalHeadingParam = readBoolean("wpml:useGlobalHeadingParam") ?: false
            "wpml:useGlobalTurnParam" ->
                useGlobalTurnParam = readBoolean("wpml:useGlobalTurnParam") ?: true
            "wpml:gimbalPitchAngle" -> gimbalPitchAngle = readFloat("wpml:gimbalPitchAngle")?.toInt()
            "wpml:useStraightLine" -> useStraightLine = readBoolean("wpml:useStraightLine") ?: true
            "wpml:useGlobalSpeed" -> useGlobalSpeed = readBoolean("wpml:useGlobalSpeed") ?: false
            "wpml:useGlobalHeight" -> useGlobalHeight = readBoolean("wpml:useGlobalHeight") ?: false
            else -> skip()
        }
    }

    // Point, index and both heights are required, while a missing speed falls back to 1 m/s.
    return if (point == null || index == null || ellipsoidHeight == null || height == null) {
        null
    } else {
        TemplatePlacemark(
            point = point,
            waypointSpeed = waypointSpeed ?: 1F,
            index = index,
            ellipsoidHeight = ellipsoidHeight,
            height = height,
            useGlobalHeadingParam = useGlobalHeadingParam,
            useGlobalTurnParam = useGlobalTurnParam,
            useStraightLine = useStraightLine,
            gimbalPitchAngle = gimbalPitchAngle,
            useGlobalSpeed = useGlobalSpeed,
            useGlobalHeight = useGlobalHeight
        )
    }
}
