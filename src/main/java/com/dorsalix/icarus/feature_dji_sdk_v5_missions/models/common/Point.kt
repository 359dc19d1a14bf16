/*
 * Writes a Point as a "Point" element that wraps its single 2D coordinate, and reads one back from
 * an XmlPullParser. Reading walks the element's children and keeps only the coordinates.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toCoordinate
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toCoordinate2DXML
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * A KML Point: one 2D coordinate.
 */
data class Point(val coordinates: AutoflyLocationCoordinate2D)

fun Point.toPointXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element("Point") {
        coordinates.toCoordinate2DXML(xmlSerializer = xmlSerializer)
    }
}

/**
 * Yields null when the element has no coordinates child; any other child element is skipped.
 */
fun XmlPullParser.toPoint(tag: String = "Point"): Point? {
    return readTag(tag) {
        var pointCoordinates: AutoflyLocationCoordinate2D? = null

        // The first END_TAG ends the loop, so skip() and toCoordinate() must consume the whole of
        // their own element.
        while (next() != XmlPullParser.END_TAG) {
            // Text and other non-start events are passed over.
            if (eventType != XmlPullParser.START_TAG) continue
            if (name == "coordinates") {
                // If coordinates appears more than once, the last one wins.
                pointCoordinates = toCoordinate()
            } else skip()
        }

        if (pointCoordinates != null) {
            Point(pointCoordinates)
        } else null
    }
}
