/*
 * Writes a FolderPayloadParam as a wpml:payloadParam element and reads one back from a pull
 * parser. Writing always emits the position index and emits every other field only when it is
 * non-null, so unset options produce no element. Reading starts from the all-default value and
 * replaces one field for each recognized child element through copy, skipping any other element.
 * The parser must sit on the opening tag of the enclosing element. Reading stops at the first end
 * tag that next() returns, which relies on the read helpers and skip consuming each child through
 * its own end tag.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readBoolean
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

fun FolderPayloadParam.toFolderPayloadXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element("wpml:payloadParam") {
        element("wpml:payloadPositionIndex", payloadPositionIndex.toString())

        // Both the mode and its value string must be non-null for this element to be written.
        focusMode?.value?.let { value ->
            element("wpml:focusMode", value)
        }

        meteringMode?.let { mode ->
            element("wpml:meteringMode", mode.value)
        }

        dewarpingEnable?.let { value ->
            element("wpml:dewarpingEnable", value.toXMLValue())
        }

        returnMode?.value?.let { value ->
            element("wpml:returnMode", value)
        }

        samplingRate?.let { value ->
            element("wpml:samplingRate", value.toString())
        }

        scanningMode?.value?.let { value ->
            element("wpml:scanningMode", value)
        }

        modelColoringEnable?.let { value ->
            element("wpml:modelColoringEnable", value.toXMLValue())
        }

        imageFormat?.toXML(this, "wpml:imageFormat")
    }
}

fun XmlPullParser.toFolderPayloadParam(): FolderPayloadParam {
    var currentValue = FolderPayloadParam()

    loop@ while (next() != XmlPullParser.END_TAG) {
        // Text and whitespace between child elements are ignored; only start tags are dispatched.
        if (eventType != XmlPullParser.START_TAG) continue@loop

        when (name) {
            "wpml:payloadPositionIndex" -> {
                val temp = readInt("wpml:payloadPositionIndex")
                // A null result from readInt falls back to 0, the same as the default index.
                currentValue = currentValue.copy(payloadPositionIndex = temp ?: 0)
            }
            "wpml:meteringMode" -> {
                val temp = readString("wpml:meteringMode")
                // Enum lookup by string value; a string that matches no entry stores null, so the
                // option is left out on the next write.
                val param = PayloadParamMeteringMode.entries.find { it.value == temp }
                currentValue = currentValue.copy(meteringMode = param)
            }
            "wpml:samplingRate" -> {
                val temp = readInt("wpml:samplingRate")
                currentValue = currentValue.copy(samplingRate = temp)
            }
            "wpml:dewarpingEnable" -> {
                val temp = readBoolean("wpml:dewarpingEnable")
                currentValue = currentValue.copy(dewarpingEnable = temp)
            }
            "wpml:imageFormat" -> {
                readString("wpml:imageFormat")?.let { temp ->
                    val lenses = temp.split(",").mapNotNull {
                        PayloadLensIndex.entries.find { index -> index.value == it }
                    }
                    // If no token matches, imageFormat keeps its earlier value instead of becoming
                    // an empty list.
                    if (lenses.isNotEmpty()) {
                        currentValue = currentValue.copy(imageFormat = lenses)
                    }
                }
            }
            "wpml:focusMode" -> {
                val temp = readString("wpml:focusMode")
                val param = PayloadParamFocusMode.entries.find { it.value == temp }
                currentValue = currentValue.copy(focusMode = param)
            }
            "wpml:scanningMode" -> {
                val temp = readString("wpml:scanningMode")
                val param = PayloadParamScanningMode.entries.find { it.value == temp }
                currentValue = currentValue.copy(scanningMode = param)
            }
            "wpml:modelColoringEnable" -> {
                val temp = readBoolean("wpml:modelColoringEnable")
                currentValue = currentValue.copy(modelColoringEnable = temp)
            }
            "wpml:returnMode" -> {
                val temp = readString("wpml:returnMode")
                val param = PayloadParamReturnMode.entries.find { it.value == temp }
                currentValue = currentValue.copy(returnMode = param)
            }
            else -> skip()
        }
    }
    return currentValue
}
