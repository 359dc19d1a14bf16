/*
 * Writes an Action as a wpml:action element and reads one back from a pull parser, returning an
 * Action only when id, function and parameters all appeared.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.parser.toActionActuatorParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readInt
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

fun Action.toXML(xmlSerializer: XmlSerializer) {
    xmlSerializer.element(name = "wpml:action") {
        element(name = "wpml:actionId", text = id.toString())
        element(name = "wpml:actionActuatorFunc", text = actuatorFunc.value)

        // The parameter object writes its own children into the same serializer, nested inside
        // wpml:action.
        with(actuatorFuncParam) {
            toXML(xmlSerializer = this@element)
        }
    }
}

fun XmlPullParser.toAction(): Action? {
    var id: Int? = null
    var func: ActionActuator? = null
    var param: ActionActuatorParam? = null

    // The loop ends at the first END_TAG seen, so each branch must consume its whole child
    // element.
    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) continue

        when (name) {
            "wpml:actionId" -> id = readInt(tagName = "wpml:actionId")
            "wpml:actionActuatorFunc" -> {
                val funcValue = readString(tagName = "wpml:actionActuatorFunc")
                func = ActionActuator.entries.find { funcValue == it.value }
            }
            "wpml:actionActuatorFuncParam" -> param = toActionActuatorParam(actuator = func)
            else -> skip()
        }
    }

    // An unrecognised function string leaves func null, so the result is null.
    return if (id != null && func != null && param != null) {
        Action(id = id, actuatorFunc = func, actuatorFuncParam = param)
    } else {
        null
    }
}
