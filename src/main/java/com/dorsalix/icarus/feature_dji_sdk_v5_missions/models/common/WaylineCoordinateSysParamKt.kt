/*
 * Serialises WaylineCoordinateSysParam into the wpml:waylineCoordinateSysParam element and parses
 * it back. Writing always emits coordinateMode and heightMode, and adds each optional setting only
 * when it is non-null, with heights formatted by formatSpeed and booleans by toXMLValue. Parsing
 * stores each recognised child in a nullable local in whatever order the tags appear, skips
 * unknown tags, and builds the object only after reaching the end tag.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

fun WaylineCoordinateSysParam.toXML(xmlSerializer: XmlSerializer) {
    with(xmlSerializer) {
        // Child order is fixed: coordinateMode, heightMode, positioningType, globalShootHeight,
        // surfaceFollowModeEnable, surfaceRelativeHeight, isRealtimeSurfaceFollow.
        element(name = "wpml:waylineCoordinateSysParam") {
            element(name = "wpml:coordinateMode", text = coordinateMode)
            element(name = "wpml:heightMode", text = heightMode)
            positioningType?.let {
                element(name = "wpml:positioningType", text = it.value)
            }
            // An optional setting that is null produces no element at all, so a reader sees it as
            // absent rather than as an empty tag.
            if (globalShootHeight != null) {
                element(
                    name = "wpml:globalShootHeight",
                    text = globalShootHeight.formatSpeed()
                )
            }
            if (surfaceFollowModeEnable != null) {
                element(
                    name = "wpml:surfaceFollowModeEnable",
                    text = surfaceFollowModeEnable.toXMLValue()
                )
            }
            if (surfaceRelativeHeight != null) {
                element(
                    name = "wpml:surfaceRelativeHeight",
                    text = surfaceRelativeHeight.formatSpeed()
                )
            }
            if (isRealtimeSurfaceFollow != null) {
                element(
                    name = "wpml:isRealtimeSurfaceFollow",
                    text = isRealtimeSurfaceFollow.toXMLValue()
                )
            }

        }
    }
}

fun XmlPullParser.toWaylineCoordinateSysParam(): WaylineCoordinateSysParam? {
    return readTag(tagName = "wpml:waylineCoordinateSysParam") {
        // The locals start as null so the final check can tell a required tag that is missing from
        // one that was read; a tag that appears twice keeps its last value.
        var coordinateMode: String? = null
        var heightMode: String? = null
        var globalShootHeight: Float? = null
        var surfaceFollowModeEnable: Boolean? = null
        var surfaceRelativeHeight: Float? = null
        var isRealtimeSurfaceFollow: Boolean? = null
        var positioningType: PositioningType? = null
        while (next() != XmlPullParser.END_TAG) {
            if (eventType != XmlPullParser.START_TAG) continue
            when (name) {
                "wpml:coordinateMode" -> coordinateMode =
                    readString(tagName = "wpml:coordinateMode")

                "wpml:surfaceFollowModeEnable" -> surfaceFollowModeEnable =
                    readBoolean(tagName = "wpml:surfaceFollowModeEnable")

                "wpml:globalShootHeight" -> globalShootHeight =
                    readFloat(tagName = "wpml:globalShootHeight")

                "wpml:positioningType" -> {
                    val value = readString(tagName = "wpml:positioningType")
                    // The text is compared with each entry's value. Text that matches no entry
                    // leaves positioningType null, so an unknown mode is dropped instead of
                    // failing the parse.
                    positioningType = PositioningType.entries.find { it.value == value }
                }

                "wpml:surfaceRelativeHeight" -> surfaceRelativeHeight =
                    readFloat(tagName = "wpml:surfaceRelativeHeight")

                "wpml:isRealtimeSurfaceFollow" -> isRealtimeSurfaceFollow =
                    readBoolean(tagName = "wpml:isRealtimeSurfaceFollow")

                "wpml:heightMode" -> heightMode = readString(tagName = "wpml:heightMode")
                else -> skip()
            }
        }
        // If either required tag is missing, the result is null; the class defaults are not used.
        // For example, an element holding only wpml:coordinateMode yields null instead of an
        // object with heightMode set to aboveGroundLevel.
        if (coordinateMode == null || heightMode == null) {
            return@readTag null
        }
        return@readTag WaylineCoordinateSysParam(
            coordinateMode = coordinateMode,
            heightMode = heightMode,
            globalShootHeight = globalShootHeight,
            surfaceFollowModeEnable = surfaceFollowModeEnable,
            surfaceRelativeHeight = surfaceRelativeHeight,
            isRealtimeSurfaceFollow = isRealtimeSurfaceFollow,
            positioningType = positioningType
        )
    }
}
