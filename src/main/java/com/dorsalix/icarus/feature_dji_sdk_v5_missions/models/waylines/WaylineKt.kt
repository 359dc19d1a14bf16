package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines

import android.util.Xml
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMLDocument
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MissionConfig
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionConfig
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionConfigXML
import org.xmlpull.v1.XmlPullParser

/**
 * Converts the Wayline instance into a KML (Keyhole Markup Language) XML string.
 *
 * This method uses the Android XmlSerializer to generate an XML document with the
 * necessary structure for the KML format. It creates the `missionConfig` element and
 * iterates through each folder in the `folders` list to add its `Folder` element
 * to the XML.
 *
 * @return A string containing the KML representation of the Wayline.
 */
fun Wayline.toWaylineXML(): String {
    val serializer = Xml.newSerializer()
    return serializer.KMLDocument {
        // Add missionConfig
        missionConfig.toMissionConfigXML(this)

        // Add Folder
        folders.forEach { folder ->
            folder.toWaylineFolderXML(this)
        }
    }
}

/**
 * Reads the current element's children up to its END_TAG. Returns null when there is no
 * wpml:missionConfig or no Folder.
 */
fun XmlPullParser.toWayline(): Wayline? {
    var missionConfig: MissionConfig? = null
    val folders = mutableListOf<WaylineFolder>()
    while (next() != XmlPullParser.END_TAG) {
        if (eventType != XmlPullParser.START_TAG) continue
        // A later wpml:missionConfig replaces an earlier one, while folders accumulate in document
        // order.
        when (name) {
            "wpml:missionConfig" -> missionConfig = toMissionConfig()
            "Folder" -> folders.add(toWaylineFolder())
            else -> skip()
        }
    }
    // Both checks run after the loop, so the parser has consumed the whole element even when null
    // is returned.
    val theMissionConfig = missionConfig ?: return null
    if (folders.isEmpty()) {
        return null
    }
    return Wayline(theMissionConfig, folders = folders)
}
