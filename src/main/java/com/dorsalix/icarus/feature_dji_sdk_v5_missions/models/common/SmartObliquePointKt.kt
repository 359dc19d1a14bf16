/*
 * Reads and writes the wpml:smartObliquePoint element of a mission XML document. The parser starts
 * from an empty SmartObliquePoint and replaces one field per recognised child tag through copy, so
 * tags may arrive in any order and a repeated tag keeps its last value; unknown children go to
 * skip(). The writer emits only the fields that are non-null, so a point parsed from a partial
 * element writes back just the tags it had.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readDouble
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readTag
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

fun XmlPullParser.toSmartObliquePoint(): SmartObliquePoint =
    readTag("wpml:smartObliquePoint") {
        var obliquePoint = SmartObliquePoint()
        // The loop stops at the first END_TAG it meets, so each read call has to consume its child
        // up to that child's own end tag; text and other non-start events are passed over.
        while (next() != XmlPullParser.END_TAG) {
            if (eventType != XmlPullParser.START_TAG) continue
            obliquePoint = when (name) {
                "wpml:smartObliqueRunningTime" -> obliquePoint.copy(smartObliqueRunningTime = readDouble(tagName = "wpml:smartObliqueRunningTime"))
                "wpml:smartObliqueEulerYaw" -> obliquePoint.copy(smartObliqueEulerYaw = readInt(tagName = "wpml:smartObliqueEulerYaw"))
                "wpml:smartObliqueStayTime" -> obliquePoint.copy(smartObliqueStayTime = readDouble(tagName = "wpml:smartObliqueStayTime"))
                "wpml:smartObliqueEulerRoll" -> obliquePoint.copy(smartObliqueEulerRoll = readInt(tagName = "wpml:smartObliqueEulerRoll"))
                "wpml:smartObliqueEulerPitch" -> obliquePoint.copy(smartObliqueEulerPitch = readInt(tagName = "wpml:smartObliqueEulerPitch"))
                else -> {
                    skip()
                    obliquePoint
                }
            }
        }
        return@readTag obliquePoint
    }

/**
 * Children are written in the order running time, stay time, pitch, roll, yaw; the parser above
 * accepts them in any order, so it does not depend on this sequence.
 */
fun SmartObliquePoint.toSmartObliqueXML(xmlSerializer: XmlSerializer) {
    with(xmlSerializer) {
        element(name = "wpml:smartObliquePoint") {
            smartObliqueRunningTime?.let {
                element(name = "wpml:smartObliqueRunningTime", text = it.toString())
            }
            smartObliqueStayTime?.let {
                element(name = "wpml:smartObliqueStayTime", text = it.toString())
            }
            smartObliqueEulerPitch?.let {
                element(name = "wpml:smartObliqueEulerPitch", text = it.toString())
            }
            smartObliqueEulerRoll?.let {
                element(name = "wpml:smartObliqueEulerRoll", text = it.toString())
            }
            smartObliqueEulerYaw?.let {
                element(name = "wpml:smartObliqueEulerYaw", text = it.toString())
            }
        }
    }
}
