/*
 * Converts ActionTrigger to and from its REST DTO and to and from a wpml:actionTrigger XML
 * element, falling back to REACH_POINT whenever the type is missing or unknown.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.core_models.rest.ActionTriggerDTO
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readFloat
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

fun ActionTrigger.toActionTriggerDTO(): ActionTriggerDTO =
    ActionTriggerDTO(
        triggerType = actionTriggerType.toActionTriggerTypeDTO(),
        triggerParam = actionTriggerParam,
    )

/**
 * A null DTO trigger type becomes REACH_POINT, and the parameter is copied as is, null included.
 */
fun ActionTriggerDTO.toActionTrigger(): ActionTrigger =
    ActionTrigger(
        actionTriggerType = triggerType?.toActionTriggerType() ?: ActionTriggerType.REACH_POINT,
        actionTriggerParam = triggerParam,
    )

fun ActionTrigger.toXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element(name = "wpml:actionTrigger") {
        element(name = "wpml:actionTriggerType", text = actionTriggerType.value)
        // The parameter element is omitted when null, and a Float of 5 is written as "5.0".
        actionTriggerParam?.let {
            element(name = "wpml:actionTriggerParam", text = it.toString())
        }
    }
}

fun XmlPullParser.toActionTrigger(): ActionTrigger {
    var triggerType: ActionTriggerType = ActionTriggerType.REACH_POINT
    var triggerParam: Float? = null

    // The loop ends at the first END_TAG seen, so fields absent from the XML keep their defaults.
    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) continue

        when (name) {
            "wpml:actionTriggerType" -> {
                val typeValue = readString(tagName = "wpml:actionTriggerType")
                // An unknown string such as "sometimes" falls back to REACH_POINT rather than
                // failing.
                triggerType =
                    ActionTriggerType.entries.find { typeValue == it.value } ?: ActionTriggerType.REACH_POINT
            }
            "wpml:actionTriggerParam" -> triggerParam = readFloat(tagName = "wpml:actionTriggerParam")
            else -> skip()
        }
    }

    // Unlike toAction, this always returns a trigger, even for an empty element.
    return ActionTrigger(
        actionTriggerType = triggerType,
        actionTriggerParam = triggerParam,
    )
}
