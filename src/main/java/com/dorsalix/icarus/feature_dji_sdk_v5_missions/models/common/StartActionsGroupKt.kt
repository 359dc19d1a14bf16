/*
 * Converts a StartActionsGroup to and from the wpml:startActionGroup element, handing each action
 * to the Action conversions.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

fun StartActionsGroup.toStartActionGroupXML(xmlSerializer: XmlSerializer) {
    with(xmlSerializer) {
        element(name = "wpml:startActionGroup") {
            // Actions are written in list order; a null list leaves the group element with no
            // action children.
            actions?.forEach {
                it.toXML(xmlSerializer = this)
            }
        }
    }
}

fun XmlPullParser.toStartActionGroup(): StartActionsGroup? {
    val actions = mutableListOf<Action>()

    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) continue

        if (name == "wpml:action") {
            toAction()?.let(actions::add)
        }
    }

    // Null results from toAction are dropped, and if none remain the caller gets null, never an
    // empty group.
    return if (actions.isNotEmpty()) StartActionsGroup(actions = actions) else null
}
