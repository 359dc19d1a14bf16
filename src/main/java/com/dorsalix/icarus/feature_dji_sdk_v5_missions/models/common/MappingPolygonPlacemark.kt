/*
 * Converts a mapping polygon placemark between the data class and its XML form, in both
 * directions. Writing emits a Placemark element with one wpml child per non-null property, then an
 * optional overlap block and a Polygon ring of coordinates. Reading walks the Placemark's children
 * and replaces the accumulated value with a copy for each recognized tag. Unknown children are
 * skipped, and the reading lambda returns null when nothing was read.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toPolygonCoordinates
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * Every field is nullable and defaults to null, so a value missing from the XML stays null and is
 * left out when written back.
 */
data class MappingPolygonPlacemark(
    val caliFlightEnable: Boolean? = null,
    val elevationOptimizeEnable: Boolean? = null,
    val smartObliqueEnable: Boolean? = null,
    val smartObliqueGimbalPitch: Int? = null,
    val shootType: PolygonShootType? = null,
    val direction: Int? = null,
    val margin: Int? = null,
    val ellipsoidHeight: Float? = null,
    val height: Float? = null,
    val overlap: PolygonOverlap? = null,
    val coordinates: List<AutoflyLocationCoordinate3D>? = null,
)

/**
 * Children are written in the order of the statements below, whatever order they had when read.
 */
fun MappingPolygonPlacemark.toMappingPolygonPlacemarkXML(
    xmlSerializer: XmlSerializer,
) = xmlSerializer.element("Placemark") {

    caliFlightEnable?.let {

        element(
            name = "wpml:caliFlightEnable",
            text = it.toXMLValue(),
        )
    }

    elevationOptimizeEnable?.let {

        element(
            name = "wpml:elevationOptimizeEnable",
            text = it.toXMLValue(),
        )
    }

    smartObliqueEnable?.let {

        element(
            name = "wpml:smartObliqueEnable",
            text = it.toXMLValue(),
        )
    }

    /**
     * Numbers are written with toString, so a pitch of -45 becomes "-45"; booleans go through
     * toXMLValue instead.
     */
    smartObliqueGimbalPitch?.let {

        element(
            name = "wpml:smartObliqueGimbalPitch",
            text = it.toString(),
        )
    }

    /**
     * The enum's value string is written, and reading matches against that same string.
     */
    shootType?.let {

        element(
            name = "wpml:shootType",
            text = it.value,
        )
    }

    direction?.let {

        element(
            name = "wpml:direction",
            text = it.toString(),
        )
    }

    margin?.let {

        element(
            name = "wpml:margin",
            text = it.toString(),
        )
    }

    ellipsoidHeight?.let {

        element(
            name = "wpml:ellipsoidHeight",
            text = it.toString(),
        )
    }

    height?.let {

        element(
            name = "wpml:height",
            text = it.toString(),
        )
    }

    overlap?.let {

        // The overlap writes into this same serializer, so its elements nest inside Placemark.
        it.toPolygonOverlapXML(
            xmlSerializer = this,
        )
    }

    /**
     * An empty list writes no Polygon, so after a round trip it reads back as null rather than
     * empty.
     */
    if (!coordinates.isNullOrEmpty()) {

        element("Polygon") {

            element("outerBoundaryIs") {

                element("LinearRing") {

                    element("coordinates") {

                        // Each tuple is written longitude first, then latitude and altitude, one a line:
                        // toPolygonCoordinates splits tuples on line breaks, not spaces.
                        text(
                            coordinates.joinToString("\n") { coordinate ->
                                "${coordinate.longitude},${coordinate.latitude},${coordinate.altitude}"
                            },
                        )
                    }
                }
            }
        }
    }
}

fun XmlPullParser.toPolygonPlacemark() = readTag("Placemark") {

    var placemark = MappingPolygonPlacemark()

    // The first END_TAG seen at this level is taken as the close of Placemark. Each branch below
    // must therefore consume its child up to and including that child's end tag.
    while (true) {

        if (next() == XmlPullParser.END_TAG) {

            break
        }

        // Text and whitespace events between children are ignored.
        if (eventType != XmlPullParser.START_TAG) {

            continue
        }

        placemark = when (name) {
            "wpml:caliFlightEnable" -> placemark.copy(
                caliFlightEnable = readBoolean("wpml:caliFlightEnable"),
            )

            "wpml:elevationOptimizeEnable" -> placemark.copy(
                elevationOptimizeEnable = readBoolean("wpml:elevationOptimizeEnable"),
            )

            "wpml:smartObliqueEnable" -> placemark.copy(
                smartObliqueEnable = readBoolean("wpml:smartObliqueEnable"),
            )

            "wpml:smartObliqueGimbalPitch" -> placemark.copy(
                smartObliqueGimbalPitch = readInt("wpml:smartObliqueGimbalPitch"),
            )

            "wpml:shootType" -> {

                // An unrecognized value leaves shootType null instead of throwing.
                val shootTypeValue = readString("wpml:shootType")

                placemark.copy(
                    shootType = PolygonShootType.entries.firstOrNull { it.value == shootTypeValue },
                )
            }

            "wpml:direction" -> placemark.copy(
                direction = readInt("wpml:direction"),
            )

            "wpml:margin" -> placemark.copy(
                margin = readInt("wpml:margin"),
            )

            "wpml:ellipsoidHeight" -> placemark.copy(
                ellipsoidHeight = readFloat("wpml:ellipsoidHeight"),
            )

            "wpml:height" -> placemark.copy(
                height = readFloat("wpml:height"),
            )

            "wpml:overlap" -> placemark.copy(
                overlap = toPolygonOverlap(),
            )

            "Polygon" -> toPolygonCoordinates()?.let {
                // If no coordinates come back, the placemark built so far is kept unchanged.
                placemark.copy(
                    coordinates = it,
                )
            } ?: placemark

            else -> {

                // Unknown elements are consumed whole so the loop stays at Placemark's level.
                skip()

                placemark
            }
        }
    }

    // A placemark without any parsed value is treated as absent
    placemark.takeIf {
        // For example, a Placemark holding only an empty Polygon leaves every field null, so the
        // result is null.
        it.caliFlightEnable != null ||
        it.elevationOptimizeEnable != null ||
        it.smartObliqueEnable != null ||
        it.smartObliqueGimbalPitch != null ||
        it.shootType != null ||
        it.direction != null ||
        it.margin != null ||
        it.ellipsoidHeight != null ||
        it.height != null ||
        it.overlap != null ||
        !it.coordinates.isNullOrEmpty()
    }
}
