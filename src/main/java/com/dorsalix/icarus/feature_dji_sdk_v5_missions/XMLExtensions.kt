/*
 * Writes and reads XML for waypoint mission files as extension functions on the XmlPull serializer
 * and parser, plus a mapper into an oriented-photo action parameter. KMLDocument nests caller
 * content inside a kml root with two namespace declarations and a Document element, and relies on
 * document to clear the writer and open and close the XML document around it. The read helpers
 * expect the parser to be on the named start tag and leave it on the matching end tag.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions

import com.dorsalix.icarus.core_models.rest.OrientedPhotoParam
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common.ActionActuatorParam
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer
import java.io.StringWriter

private const val KML_TAG = "kml"
private const val KML_ATTRIBUTE1_NAME = "xmlns"
private const val KML_ATTRIBUTE1_VALUE = "http://www.opengis.net/kml/2.2"
private const val KML_ATTRIBUTE2_NAME = "xmlns:wpml"
private const val KML_ATTRIBUTE2_VALUE = "http://www.dji.com/wpmz/1.0.3"
private const val DOCUMENT_TAG = "Document"

/**
 * The returned string holds only this document, because document empties the writer before any
 * output is written.
 */
fun XmlSerializer.KMLDocument(
    xmlStringWriter: StringWriter = StringWriter(),
    init: XmlSerializer.() -> Unit
): String {
    document(xmlStringWriter = xmlStringWriter) {
        element(
            KML_TAG,
            {
                attribute(
                    KML_ATTRIBUTE1_NAME, KML_ATTRIBUTE1_VALUE
                )
                attribute(
                    KML_ATTRIBUTE2_NAME, KML_ATTRIBUTE2_VALUE
                )
            }
        ) {
            element(DOCUMENT_TAG, init)
        }
    }
    return xmlStringWriter.toString()
}

fun XmlSerializer.document(
    docName: String = "UTF-8",
    xmlStringWriter: StringWriter = StringWriter(),
    init: XmlSerializer.() -> Unit
) {
    startDocument(docName, null)
    // Emptying the buffer makes a reused writer hold only the new document.
    xmlStringWriter.buffer.setLength(0)
    setOutput(xmlStringWriter)
    init()
    endDocument()
}

fun XmlSerializer.element(name: String, init: XmlSerializer.() -> Unit) {
    startTag("", name)
    init()
    endTag("", name)
    // A newline and tab follows every closing tag, including the root, so the indent stays one tab
    // whatever the nesting depth.
    text("\n\t")
}

fun XmlSerializer.element(
    name: String,
    attributes: XmlSerializer.() -> Unit,
    init: XmlSerializer.() -> Unit
) {
    startTag("", name)
    attributes()
    init()
    endTag("", name)
    text("\n\t")
}

/**
 * Runs init before writing the text, so attributes added in init directly follow the start tag,
 * where the serializer still accepts them.
 */
fun XmlSerializer.element(name: String, text: String, init: XmlSerializer.() -> Unit) {
    startTag("", name)
    init()
    this.text(text)
    endTag("", name)
    text("\n\t")
}

fun XmlSerializer.element(name: String, text: String) {
    element(name) { this.text(text) }
}

fun XmlSerializer.attribute(name: String, value: String) = attribute("", name, value)

fun <T> XmlPullParser.readTag(tagName: String, block: () -> T): T {
    // Passing null as the namespace matches the tag name in any namespace.
    require(XmlPullParser.START_TAG, null, tagName)
    val output = block()
    require(XmlPullParser.END_TAG, null, tagName)
    return output
}

fun XmlPullParser.readString(tagName: String): String? = readTag(tagName) {
    var result: String? = null
    // An empty element such as <a></a> yields END_TAG here, so the result stays null and the
    // parser already sits on the end tag that the closing check expects.
    if (next() == XmlPullParser.TEXT) {
        result = text
        nextTag()
    }
    result
}

fun XmlPullParser.readLong(tagName: String): Long? = runCatching { readString(tagName)?.toLongOrNull() }.getOrNull()

/**
 * toInt throws on text like "abc", and runCatching turns that into null, as it also does for a tag
 * mismatch.
 */
fun XmlPullParser.readInt(tagName: String): Int? = runCatching { readString(tagName)?.toInt() }.getOrNull()

fun XmlPullParser.readFloat(tagName: String): Float? = runCatching { readString(tagName)?.toFloatOrNull() }.getOrNull()

fun XmlPullParser.readDouble(tagName: String): Double? = runCatching { readString(tagName)?.toDoubleOrNull() }.getOrNull()

/**
 * Only the exact text "1" gives true, so "true", "0" or an empty element all give false, and null
 * comes back only when an exception is caught.
 */
fun XmlPullParser.readBoolean(tagName: String): Boolean? = runCatching { readString(tagName) == "1" }.getOrNull()

/**
 * Counts depth so nested children are passed over: for <a><b/></a>, b's start raises the depth to
 * 2, b's end lowers it to 1, a's end lowers it to 0, leaving the parser on a's end tag.
 */
fun XmlPullParser.skip() {
    if (eventType != XmlPullParser.START_TAG) {
        throw IllegalStateException()
    }
    var depth = 1
    while (depth != 0) {
        when (next()) {
            XmlPullParser.END_TAG -> depth--
            XmlPullParser.START_TAG -> depth++
        }
    }
}

fun OrientedPhotoParam.toWPMZModel(
    defaultPPI: Int
): ActionActuatorParam.TakeOrientedPhotoParam {
    val _payloadLensIndex = payloadLensIndex.toPayloadLensIndex()
    val safePPI = payloadPositionIndex.safePPI(defaultPPI)
    // Without explicit lens indexes the global payload lens index is always used
    val _useGlobalPayloadLensIndex =
        if (_payloadLensIndex.isNullOrEmpty()) true else useGlobalPayloadLensIndex == true
    val _gimbalPitchRotateAngle = gimbalPitchRotateAngle
    val _gimbalRollRotateAngle = gimbalRollRotateAngle
    // Angles outside -180..180 inclusive become null, so 190 is dropped while -180 is kept.
    val _gimbalYawRotateAngle = gimbalYawRotateAngle?.takeIf { it in -180f..180f }
    // Negative focus and focal values are dropped as null, while zero is kept.
    val _focusX = focusX?.takeIf { it >= 0f }
    val _focusY = focusY?.takeIf { it >= 0f }
    val _focusRegionWidth = focusRegionWidth?.takeIf { it >= 0f }
    val _focusRegionHeight = focusRegionHeight?.takeIf { it >= 0f }
    val _focalLength = focalLength?.takeIf { it >= 0f }
    val _aircraftHeading = aircraftHeading?.takeIf { it in -180f..180f }
    val _afPosition = afPosition
    val _gimbalPort = gimbalPort
    val _orientedCameraType = orientedCameraType
    // A null or unrecognised mode falls back to "normalPhoto".
    val _orientedPhotoMode =
        orientedPhotoMode?.takeIf { it == "normalPhoto" || it == "lowLightSmartShooting" }
            ?: "normalPhoto"

    return ActionActuatorParam.TakeOrientedPhotoParam(
        safePPI,
        _useGlobalPayloadLensIndex,
        _payloadLensIndex,
        _gimbalPitchRotateAngle,
        _gimbalRollRotateAngle,
        _gimbalYawRotateAngle,
        _focusX,
        _focusY,
        _focusRegionWidth,
        _focusRegionHeight,
        _focalLength,
        _aircraftHeading,
        afPosition = _afPosition,
        gimbalPort = _gimbalPort,
        orientedCameraType = _orientedCameraType,
        orientedPhotoMode = _orientedPhotoMode
    )
}
