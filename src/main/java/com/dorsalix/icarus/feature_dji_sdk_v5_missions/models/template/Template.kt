/*
 * Converts a mission template between its data form and an XML document. toTemplateXML writes the
 * author and both timestamps as epoch-millisecond strings. It then hands the same serializer to
 * the mission config writer and then the folder writer, so their elements follow in that order.
 * toTemplate reads the children of the current element, keeps whichever known tags appear and
 * skips the rest. It returns a Template only when both a mission config and a Folder were found.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.MissionConfig
import android.util.Xml
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMLDocument
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readLong
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.readString
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.skip
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionConfig
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.toMissionConfigXML
import org.xmlpull.v1.XmlPullParser

data class Template(
    val author: String = "Autofly",
    val createdTime: Long = System.currentTimeMillis(),
    val updatedTime: Long = System.currentTimeMillis(),
    val missionConfig: MissionConfig,
    val folder: TemplateFolder
)

/**
 * Fallback author for a parsed document with no wpml:author tag; it matches the constructor
 * default.
 */
const val DEFAULT_AUTHOR = "Autofly"

fun Template.toTemplateXML(): String {
    val xmlSerializer = Xml.newSerializer()
    return xmlSerializer.KMLDocument {
        element("wpml:author", author)
        element("wpml:createTime", createdTime.toString())
        element("wpml:updateTime", updatedTime.toString())

        missionConfig.toMissionConfigXML(this, true)
        folder.toXML(this)
    }
}

fun XmlPullParser.toTemplate(): Template? {
    var author: String? = null
    var createdTime: Long? = null
    var updatedTime: Long? = null
    var missionConfig: MissionConfig? = null
    var folder: TemplateFolder? = null

    // The loop stops at the first END_TAG it meets, so each branch must consume its child through
    // that child's end tag, or the loop ends early.
    while (next() != XmlPullParser.END_TAG) {
        if (eventType == XmlPullParser.START_TAG) {
            when (name) {
                "wpml:author" -> author = readString("wpml:author")
                "wpml:createTime" -> createdTime = readLong("wpml:createTime")
                "wpml:updateTime" -> updatedTime = readLong("wpml:updateTime")
                "wpml:missionConfig" -> missionConfig = toMissionConfig()
                "Folder" -> folder = toTemplateFolder()
                else -> skip()
            }
        }

    }

    // Missing timestamps become the parse time, so a document without them gets new values on
    // every read. Without a missionConfig or a Folder the result is null.
    return if (missionConfig != null && folder != null) Template(
        author = author ?: DEFAULT_AUTHOR,
        createdTime = createdTime ?: System.currentTimeMillis(),
        updatedTime = updatedTime ?: System.currentTimeMillis(),
        missionConfig = missionConfig,
        folder = folder
    ) else null
}
