/*
 * Models one waypoint of a wayline as a Placemark element and converts it to and from XML. toXML
 * writes the child elements in a fixed order through the serializer's element helper.
 * toWaylinePlacemark reads the children back in any order with a pull parser and collects them in
 * local variables. It builds the object only once every required field has been seen. Optional
 * fields are written only when set, and the parser's defaults match the data class defaults.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.Point
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaypointGimbalHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaypointHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.WaypointTurnParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toActionGroup
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toActionGroupXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPoint
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toPointXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointGimbalHeadingParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toWaypointTurnParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toXML

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Fields with defaults may be missing from the XML. A null isRisky or waypointGimbalHeadingParam
 * means that element is left out when writing.
 */
data class WaylinePlacemark(
    val point: Point,
    val index: Int,
    val executeHeight: Double,
    val waypointSpeed: Float,
    val useStraightLine: Boolean = true,
    val waypointHeadingParam: WaypointHeadingParam,
    val waypointTurnParam: WaypointTurnParam = WaypointTurnParam(),
    val isRisky: Boolean? = null,
    val actionGroup: List<ActionGroup>,
    val waypointGimbalHeadingParam: WaypointGimbalHeadingParam? = null,
)

/**
 * Children are written in this order: point, index, executeHeight, speed, heading, turn, isRisky,
 * useStraightLine, gimbal heading, then every action group.
 */
fun WaylinePlacemark.toXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element("Placemark") {
        point.toPointXML(this)
        element("wpml:index", index.toString())
        element("wpml:executeHeight", executeHeight.toString())
        element("wpml:waypointSpeed", waypointSpeed.toString())
        waypointHeadingParam.toXML(this)
        waypointTurnParam.toXML(this)
        // A null value writes no element, so parsing the output gives null back.
        if (isRisky != null) {
            element("wpml:isRisky", isRisky.toXMLValue())
        }
        element("wpml:useStraightLine", useStraightLine.toXMLValue())
        waypointGimbalHeadingParam?.toXML(this)
        // Each action group becomes its own sibling element in list order. An empty list writes
        // none.
        actionGroup.forEach { it.toActionGroupXML(this) }
    }
}

/**
 * Returns null when any of point, index, executeHeight, waypointSpeed or waypointHeadingParam is
 * missing.
 */
fun XmlPullParser.toWaylinePlacemark(): WaylinePlacemark? = readTag("Placemark") {
    var point: Point? = null
    var index: Int? = null
    var executeHeight: Double? = null
    var waypointSpeed: Float? = null
    // These start values match the data class defaults, so an absent element gives the same result
    // as the constructor default.
    var useStraightLine = true
    var waypointHeadingParam: WaypointHeadingParam? = null
    var waypointTurnParam = WaypointTurnParam()
    var isRisky: Boolean? = null
    var waypointGimbalHeadingParam: WaypointGimbalHeadingParam? = null
    val actionGroup: MutableList<ActionGroup> = mutableListOf()
    // The loop ends at the first END_TAG that next() returns. Each branch must therefore leave the
    // parser on its child's closing tag, or the loop would stop early.
    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) continue
        // Names are compared as literal strings that include the "wpml:" prefix. Unknown elements
        // go to skip().
        when (name) {
            "Point" -> point = toPoint()
            "wpml:index" -> index = readInt("wpml:index")
            "wpml:executeHeight" -> executeHeight = readDouble("wpml:executeHeight")
            "wpml:isRisky" -> isRisky = readBoolean("wpml:isRisky")
            "wpml:actionGroup" -> toActionGroup()?.let { actionGroup.add(it) }
            "wpml:waypointGimbalHeadingParam" -> waypointGimbalHeadingParam = toWaypointGimbalHeadingParam()
            "wpml:useStraightLine" -> useStraightLine = readBoolean("wpml:useStraightLine") ?: true
            "wpml:waypointSpeed" -> waypointSpeed = readFloat("wpml:waypointSpeed")
            "wpml:waypointTurnParam" -> waypointTurnParam = toWaypointTurnParam()
            "wpml:waypointHeadingParam" -> waypointHeadingParam = toHeadingParam()
            else -> skip()
        }
    }
    // For example, a placemark with every element except wpml:waypointSpeed yields null, while
    // missing optional elements keep their defaults.
    if (point != null && index != null && executeHeight != null && waypointSpeed != null && waypointHeadingParam != null) {
        WaylinePlacemark(
            point = point,
            index = index,
            executeHeight = executeHeight,
            waypointSpeed = waypointSpeed,
            useStraightLine = useStraightLine,
            waypointHeadingParam = waypointHeadingParam,
            waypointTurnParam = waypointTurnParam,
            isRisky = isRisky,
            actionGroup = actionGroup,
            waypointGimbalHeadingParam = waypointGimbalHeadingParam
        )
    } else {
        // The labelled return makes null the result of the readTag lambda.
        return@readTag null
    }
}
