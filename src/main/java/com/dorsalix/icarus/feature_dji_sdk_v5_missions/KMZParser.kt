/*
 * Reads an XML stream whose root element is kml and passes each Document element under that root
 * to a block supplied by the caller. parseTemplateFile and parseWaylineFile use this to build a
 * Template or a Wayline. The stream is never closed here, so the caller owns it.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import android.util.Xml

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.Template
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.template.toTemplate
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.Wayline
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.waylines.toWayline

import java.io.FileInputStream

import org.xmlpull.v1.XmlPullParser

object KMZParser {

    const val TAG = "KMZParser"

    /**
     * Namespace processing is off, so element names are compared with any prefix still attached.
     * require throws if the root element is not kml. The loop ends at the first closing tag at
     * this level, which relies on block and skip each leaving the parser on the closing tag of the
     * element they were given.
     */
    private fun parseFile(inputStream: FileInputStream, parser: XmlPullParser?, block: (XmlPullParser) -> Unit) {
        val nonNullableXmlParser: XmlPullParser = withPullParser(parser)
        nonNullableXmlParser.apply {
            setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            setInput(inputStream, null)
            nextTag()
            require(XmlPullParser.START_TAG, null, "kml")
            while (next() != XmlPullParser.END_TAG) {
                if (eventType != XmlPullParser.START_TAG) {
                    continue
                }
                if (name == "Document") {
                    block(nonNullableXmlParser)
                } else {
                    nonNullableXmlParser.skip()
                }
            }
        }
    }

    private fun withPullParser(parser: XmlPullParser?): XmlPullParser {
        return parser ?: Xml.newPullParser()
    }

    /**
     * If the root holds several Document elements, the last one's result is kept. If it holds
     * none, the result is null.
     */
    fun parseTemplateFile(inputStream: FileInputStream, parser: XmlPullParser? = null): Template? {
        var xmlTemplate: Template? = null
        parseFile(inputStream, parser) { pullParser ->
            xmlTemplate = pullParser.toTemplate()
        }
        return xmlTemplate
    }

    fun parseWaylineFile(inputStream: FileInputStream, parser: XmlPullParser? = null): Wayline? {
        var xmlWayline: Wayline? = null
        parseFile(inputStream, parser) { pullParser ->
            xmlWayline = pullParser.toWayline()
        }
        return xmlWayline
    }

}
