/*
 * Converts drone info, payload info and coordinates between model objects and WPML/KML-style XML,
 * using an XmlSerializer for writing and an XmlPullParser for reading. Each reader works inside
 * readTag on its element, walks the child start tags, reads the ones it knows with readInt and
 * passes the rest to skip. It returns null when required children are missing. Coordinates are
 * written as comma-separated text with longitude first, and the readers swap the values back into
 * the model's fields.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.mission.DroneInfo
import com.dorsalix.icarus.core_models.local.mission.PayloadInfo
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

fun DroneInfo.toXML(xmlSerializer: XmlSerializer) = xmlSerializer.element(
    "wpml:droneInfo",
) {
    element("wpml:droneEnumValue", droneEnumValue.toString())
    droneSubEnumValue?.also {
        element("wpml:droneSubEnumValue", it.toString())
    }
}

fun XmlPullParser.toDroneInfo() = readTag("wpml:droneInfo") {
    var droneEnumValue: Int? = null
    var droneSubEnumValue: Int? = null

    // The loop stops at the first END_TAG, so it relies on readInt and skip consuming each child
    // through its own end tag. Text and other events are ignored by the continue.
    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) {
            continue
        }
        when (name) {
            "wpml:droneEnumValue" -> droneEnumValue = readInt("wpml:droneEnumValue")
            "wpml:droneSubEnumValue" -> droneSubEnumValue = readInt("wpml:droneSubEnumValue")
            else -> skip()
        }
    }

    // Only droneEnumValue is required; droneSubEnumValue is optional, as toXML may omit it.
    if (droneEnumValue != null) {
        // For example, `<wpml:droneEnumValue>67</wpml:droneEnumValue>` with no sub value gives
        // DroneInfo(67, null).
        DroneInfo(droneEnumValue, droneSubEnumValue)
    } else {
        null
    }
}

fun PayloadInfo.toPayloadInfoXML(xmlSerializer: XmlSerializer) = xmlSerializer.element(
    "wpml:payloadInfo",
) {
    element("wpml:payloadEnumValue", payloadEnumValue.toString())
    element("wpml:payloadSubEnumValue", payloadSubEnumValue.toString())
    element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
}

fun XmlPullParser.toPayloadInfo() = readTag("wpml:payloadInfo") {
    var payloadEnumValue: Int? = null
    var payloadSubEnumValue: Int? = null
    var payloadPositionIndex: Int? = null

    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) {
            continue
        }
        when (name) {
            "wpml:payloadEnumValue" -> payloadEnumValue = readInt("wpml:payloadEnumValue")
            "wpml:payloadSubEnumValue" -> payloadSubEnumValue = readInt("wpml:payloadSubEnumValue")
            "wpml:payloadPositionIndex" -> payloadPositionIndex =
                readInt("wpml:payloadPositionIndex")

            else -> skip()
        }
    }

    // Unlike droneInfo, all three payload values must be present, matching toPayloadInfoXML, which
    // always writes them.
    if (payloadEnumValue != null && payloadSubEnumValue != null && payloadPositionIndex != null) {
        PayloadInfo(payloadEnumValue, payloadSubEnumValue, payloadPositionIndex)
    } else {
        null
    }
}

/**
 * Scans forward from the current event until the closing Polygon tag and parses every coordinates
 * element it meets. A later coordinates element replaces an earlier one. Any exception during the
 * scan gives null.
 */
fun XmlPullParser.toPolygonCoordinates(): List<AutoflyLocationCoordinate3D>? {
    var mappedCoordinatesValue: List<AutoflyLocationCoordinate3D> = listOf()

    try {
        while (true) {
            if (this.name == "coordinates" && this.eventType == XmlPullParser.START_TAG) {
                readTag("coordinates") {
                    // Coordinates come as "longitude,latitude,altitude" triples
                    mappedCoordinatesValue = readString("coordinates")?.split("\n", ",")
                        ?.map { it.trim() }
                        ?.filter { it.toDoubleOrNull() != null }
                        ?.chunked(3)?.map {
                            AutoflyLocationCoordinate3D(
                                it[1].toDouble(),
                                it[0].toDouble(),
                                it[2].toFloat()
                            )
                        } ?: listOf()
                }
            } else if (this.name == "Polygon" && this.eventType == XmlPullParser.END_TAG) {
                // Steps past the Polygon end tag, so the caller continues after the polygon.
                next()
                break
            } else {
                next()
            }
        }

        // An empty result, including when there is no coordinates element, is reported as null.
        return if (mappedCoordinatesValue.isEmpty()) {
            null
        } else {
            mappedCoordinatesValue
        }
    } catch (e: Exception) {
        return null
    }
}

fun AutoflyLocationCoordinate2D.toCoordinate2DXML(
    tag: String = "coordinates",
    xmlSerializer: XmlSerializer
): XmlSerializer {
    // Longitude comes first, the order toCoordinate expects.
    xmlSerializer.element(tag, "$longitude,$latitude")
    return xmlSerializer
}

fun AutoflyLocationCoordinate3D.toCoordinate3DXML(
    tag: String = "coordinates",
    xmlSerializer: XmlSerializer
): XmlSerializer {
    xmlSerializer.element(tag, "$longitude,$latitude,$altitude")
    return xmlSerializer
}

fun XmlPullParser.toCoordinate(tag: String = "coordinates"): AutoflyLocationCoordinate2D? =
    readString(tag).let { text ->
        val parts = text?.split(",")

        if (parts == null || parts.size < 2) {
            null
        } else {
            // For example, "114.3,22.5" passes 22.5 as the first argument and 114.3 as the second.
            AutoflyLocationCoordinate2D(parts[1].toDouble(), parts[0].toDouble())
        }
    }

fun XmlPullParser.toCoordinate3D(
    tag: String = "coordinates",
    isLongitudeFirst: Boolean = true
): AutoflyLocationCoordinate3D? =
    readString(tag).let { text ->
        val parts = text?.split(",")
        // The offset swaps the first two fields. With isLongitudeFirst = false, "22.5,114.3,50"
        // gives longitude 114.3, latitude 22.5 and altitude 50.0f. Altitude is always the third
        // part.
        val offset = if (isLongitudeFirst) 0 else 1

        if (parts == null || parts.size < 3) {
            null
        } else {
            AutoflyLocationCoordinate3D(
                longitude = parts[0 + offset].toDouble(),
                latitude = parts[1 - offset].toDouble(),
                altitude = parts[2].toDouble().toFloat()
            )
        }
    }
