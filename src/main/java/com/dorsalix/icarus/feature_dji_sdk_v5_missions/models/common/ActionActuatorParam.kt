/*
 * Describes the parameter block of each action as one variant of a sealed class, and writes the
 * chosen variant as XML through an XmlPullParser XmlSerializer. A caller holds an
 * ActionActuatorParam and calls toXML with a serializer it has already opened. Each variant opens
 * a wpml:actionActuatorFuncParam element block and writes its fields as child elements, in a fixed
 * order set by each method body. Numbers are written with Kotlin toString, booleans through
 * toXMLValue, and typed options through their value property. Nullable scalar fields are skipped
 * when null, but every lens list is passed to the list's toXML extension, even when it is null.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

import com.dorsalix.icarus.feature_dji_sdk_v5_missions.element
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXML
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.toXMLValue
import org.xmlpull.v1.XmlSerializer

/**
 * Because the class is sealed, every variant is declared here, so a `when` over
 * ActionActuatorParam can be exhaustive. Code that writes XML only needs to call the abstract
 * toXML, and the runtime type picks the layout.
 */
sealed class ActionActuatorParam {

    /**
     * Both fields are always written. The directory name goes out as given, with no trimming or
     * checks in this class.
     */
    data class CustomDirNameParam(
        val payloadPositionIndex: Int,
        val directoryName: String
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:directoryName", directoryName)
            }
        }
    }

    /**
     * The two region fields are written independently. For example, width = null and height = 1.0F
     * writes only wpml:focusRegionHeight with the text "1.0". focusX and focusY are always
     * written, even when isInfiniteFocus is true.
     */
    data class FocusParam(
        val payloadPositionIndex: Int, val isPointFocus: Boolean, val isInfiniteFocus: Boolean,
        val focusX: Float, val focusY: Float, val focusRegionWidth: Float? = null, val focusRegionHeight: Float? = null
    ) : ActionActuatorParam() {

        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:isPointFocus", isPointFocus.toXMLValue())
                element("wpml:isInfiniteFocus", isInfiniteFocus.toXMLValue())
                element("wpml:focusX", focusX.toString())
                element("wpml:focusY", focusY.toString())
                if(focusRegionWidth != null) element("wpml:focusRegionWidth", focusRegionWidth.toString())
                if(focusRegionHeight != null) element("wpml:focusRegionHeight", focusRegionHeight.toString())
            }
        }
    }

    /**
     * focusType is written through its value property, not its Kotlin name, so renaming the
     * constant in code does not change the XML.
     */
    data class FocusTypeParam(
        val payloadPositionIndex: Int,
        val focusType: FocusType
    ) : ActionActuatorParam() {

        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:cameraFocusType", focusType.value)
            }
        }
    }

    /**
     * gimbalPitchRotateAngle defaults to 0F, so an instance built from the index alone writes the
     * angle as "0.0".
     */
    data class GimbalRotateEvenlyParam(
        val payloadPositionIndex: Int,
        val gimbalPitchRotateAngle: Float = 0F,
    ) : ActionActuatorParam() {

        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:gimbalPitchRotateAngle", gimbalPitchRotateAngle.toString())
            }
        }
    }

    /**
     * Every field is always written, whatever its enable flag says. A default instance therefore
     * writes each *Enable flag from false next to an angle or time of "0.0", and any filtering by
     * those flags is left to whatever reads the XML.
     */
    data class GimbalRotateParam(
        val payloadPositionIndex: Int,
        val gimbalHeadingYawBase: GimbalHeadingYawBase = GimbalHeadingYawBase.NORTH,
        val gimbalRotateMode: GimbalRotateMode = GimbalRotateMode.ABSOLUTE_ANGLE,
        val gimbalPitchRotateEnable: Boolean = false,
        val gimbalPitchRotateAngle: Float = 0F,
        val gimbalRollRotateEnable: Boolean = false,
        val gimbalRollRotateAngle: Float = 0F,
        val gimbalYawRotateEnable: Boolean = false,
        val gimbalYawRotateAngle: Float = 0F,
        val gimbalRotateTimeEnable: Boolean = false,
        val gimbalRotateTime: Float = 0F
    ) : ActionActuatorParam() {

        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:gimbalHeadingYawBase", gimbalHeadingYawBase.value)
                element("wpml:gimbalRotateMode", gimbalRotateMode.value)
                element("wpml:gimbalPitchRotateEnable", gimbalPitchRotateEnable.toXMLValue())
                element("wpml:gimbalPitchRotateAngle", gimbalPitchRotateAngle.toString())
                element("wpml:gimbalRollRotateEnable", gimbalRollRotateEnable.toXMLValue())
                element("wpml:gimbalRollRotateAngle", gimbalRollRotateAngle.toString())
                element("wpml:gimbalYawRotateEnable", gimbalYawRotateEnable.toXMLValue())
                element("wpml:gimbalYawRotateAngle", gimbalYawRotateAngle.toString())
                element("wpml:gimbalRotateTimeEnable", gimbalRotateTimeEnable.toXMLValue())
                element("wpml:gimbalRotateTime", gimbalRotateTime.toString())
            }
        }
    }

    /**
     * hoverTime is written as a Float string, for example 5F becomes "5.0". This variant and
     * RotateYawParam are the only two that write no wpml:payloadPositionIndex.
     */
    data class HoverParam(
        val hoverTime: Float
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:hoverTime", hoverTime.toString())
            }
        }
    }

    /**
     * The heading is written with Float.toString, and the path mode is written through its value
     * property. No range check is done here.
     */
    data class RotateYawParam(
        val aircraftHeading: Float,
        val aircraftPathMode: AircraftPathMode
    ) : ActionActuatorParam(){
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:aircraftHeading", aircraftHeading.toString())
                element("wpml:aircraftPathMode", aircraftPathMode.value)
            }
        }
    }

    /**
     * payloadLensIndex defaults to null, and is still passed to the list toXML. What appears for a
     * null list depends on that extension.
     */
    data class StartContinuousShootingParam(
        val payloadPositionIndex: Int,
        val useGlobalPayloadLensIndex: Boolean,
        val payloadLensIndex: List<PayloadLensIndex>? = null
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:useGlobalPayloadLensIndex", useGlobalPayloadLensIndex.toXMLValue())
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    /**
     * The write order (index, optional suffix, the global-lens flag, then the lens list) differs
     * from the constructor order. The suffix element is left out entirely when it is null, not
     * written empty.
     */
    data class StartRecordParam(
        val payloadPositionIndex: Int,
        val fileSuffix: String? = null,
        val payloadLensIndex: List<PayloadLensIndex>? = null,
        val useGlobalPayloadLensIndex: Boolean = true
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                fileSuffix?.let { element("wpml:fileSuffix", it) }
                element("wpml:useGlobalPayloadLensIndex", useGlobalPayloadLensIndex.toXMLValue())
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    /**
     * payloadPositionIndex sits between two defaulted parameters. Callers that leave out the cycle
     * mode must therefore pass the index by name.
     */
    data class StartSmartObliqueParam(
        val smartObliqueCycleMode: SmartObliqueCycleMode? = null,
        val payloadPositionIndex: Int,
        val smartObliquePoint: SmartObliquePoint? = null
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                smartObliqueCycleMode?.let { element("wpml:smartObliqueCycleMode", it.value) }
                // Writing the point is delegated to SmartObliquePoint.toSmartObliqueXML, given the
                // same serializer. Its elements land inside this block, after the cycle mode.
                smartObliquePoint?.let { it.toSmartObliqueXML(this) }
            }
        }
    }

    /**
     * payloadLensIndex is defaulted but comes before two required parameters. Callers that skip it
     * must pass useGlobalPayloadLensIndex and minShootInterval by name. minShootInterval is a
     * Double written with toString, for example 2.0 becomes "2.0".
     */
    data class StartTimelapseParam(
        val payloadPositionIndex: Int,
        val payloadLensIndex: List<PayloadLensIndex>? = null,
        val useGlobalPayloadLensIndex: Boolean,
        val minShootInterval: Double
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:useGlobalPayloadLensIndex", useGlobalPayloadLensIndex.toXMLValue())
                element("wpml:minShootInterval", minShootInterval.toString())
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    /**
     * Only the index and the lens list are written. The lens list goes out even when null, as in
     * the start variants.
     */
    data class StopContinuousShootingParam(
        val payloadPositionIndex: Int,
        val payloadLensIndex: List<PayloadLensIndex>? = null
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    data class StopRecordParam(
        val payloadPositionIndex: Int,
        val payloadLensIndex: List<PayloadLensIndex>? = null
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    /**
     * Unlike the other stop variants, this one has no lens list, so its block holds only the
     * index.
     */
    data class StopSmartObliqueParam(
        val payloadPositionIndex: Int
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
            }
        }
    }

    /**
     * The layout is the same as StopContinuousShootingParam and StopRecordParam: the index, then
     * the lens list handed over even when null.
     */
    data class StopTimelapseParam(
        val payloadPositionIndex: Int,
        val payloadLensIndex: List<PayloadLensIndex>? = null
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    /**
     * accurateFrameValid is nullable but defaults to false. It is therefore written unless a
     * caller passes null explicitly. orientedPhotoMode is a plain String that is always written,
     * with no check against a fixed set of modes.
     */
    data class TakeOrientedPhotoParam(
        val payloadPositionIndex: Int,
        val useGlobalPayloadLensIndex: Boolean = true,
        val payloadLensIndex: List<PayloadLensIndex>? = null,
        val gimbalPitchRotateAngle: Float? = null,
        val gimbalRollRotateAngle: Float? = null,
        val gimbalYawRotateAngle: Float? = null,
        val focusX: Float? = null,
        val focusY: Float? = null,
        val focusRegionWidth: Float? = null,
        val focusRegionHeight: Float? = null,
        val focalLength: Float? = null,
        val aircraftHeading: Float? = null,
        val accurateFrameValid: Boolean? = false,
        val targetAngle: Int? = null,
        val actionUUID: String? = null,
        val imageWidth: Int? = null,
        val imageHeight: Int? = null,
        val afPosition: Int? = null,
        val gimbalPort: Int? = null,
        val orientedCameraType: Int? = null,
        val orientedFilePath: String? = null,
        val orientedFileSize: Long? = null,
        val orientedPhotoMode: String = "normalPhoto"
    ) : ActionActuatorParam() {
        /**
         * Only non-null fields are written, so a default-constructed instance emits just
         * payloadPositionIndex, useGlobalPayloadLensIndex, accurateFrameValid, orientedPhotoMode
         * and the lens list.
         */
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam") {
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:useGlobalPayloadLensIndex", useGlobalPayloadLensIndex.toXMLValue())
                gimbalPitchRotateAngle?.let { element("wpml:gimbalPitchRotateAngle", it.toString()) }
                gimbalRollRotateAngle?.let { element("wpml:gimbalRollRotateAngle", it.toString()) }
                gimbalYawRotateAngle?.let { element("wpml:gimbalYawRotateAngle", it.toString()) }
                focusX?.let { element("wpml:focusX", it.toString()) }
                focusY?.let { element("wpml:focusY", it.toString()) }
                focusRegionWidth?.let { element("wpml:focusRegionWidth", it.toString()) }
                focusRegionHeight?.let { element("wpml:focusRegionHeight", it.toString()) }
                focalLength?.let { element("wpml:focalLength", it.toString()) }
                aircraftHeading?.let { element("wpml:aircraftHeading", it.toString()) }
                accurateFrameValid?.let { element("wpml:accurateFrameValid", it.toXMLValue()) }
                targetAngle?.let { element("wpml:targetAngle", it.toString()) }
                actionUUID?.let { element("wpml:actionUUID", it) }
                imageWidth?.let { element("wpml:imageWidth", it.toString()) }
                imageHeight?.let { element("wpml:imageHeight", it.toString()) }
                // The property afPosition is written under the tag wpml:AFPos. Searching the XML
                // for the property name will not find it.
                afPosition?.let { element("wpml:AFPos", it.toString()) }
                gimbalPort?.let { element("wpml:gimbalPort", it.toString()) }
                orientedCameraType?.let { element("wpml:orientedCameraType", it.toString()) }
                orientedFilePath?.let { element("wpml:orientedFilePath", it) }
                orientedFileSize?.let { element("wpml:orientedFileSize", it.toString()) }
                element("wpml:orientedPhotoMode", orientedPhotoMode)
                // The lens list is written last, after orientedPhotoMode, even though it is
                // declared third in the constructor.
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    /**
     * Unlike the other variants, the default lens list here is non-empty: ZOOM, WIDE and IR, in
     * that order. Passing null explicitly replaces it, and the null is still handed to the list
     * toXML.
     */
    data class TakePhotoParam(
        val payloadPositionIndex: Int,
        val fileSuffix: String? = null,
        val payloadLensIndex: List<PayloadLensIndex>? = listOf(PayloadLensIndex.ZOOM, PayloadLensIndex.WIDE, PayloadLensIndex.IR),
        val useGlobalPayloadLensIndex: Boolean = true,
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                fileSuffix?.let { element("wpml:fileSuffix", it) }
                element("wpml:useGlobalPayloadLensIndex", useGlobalPayloadLensIndex.toXMLValue())
                payloadLensIndex.toXML(this, "wpml:payloadLensIndex")
            }
        }
    }

    /**
     * focalLength is an Int here, so it is written with no decimal part; for example, 24 becomes
     * "24". TakeOrientedPhotoParam holds its focalLength as a Float, which is written as, for
     * example, "24.0".
     */
    data class ZoomParam(
        val payloadPositionIndex: Int,
        val focalLength: Int
    ) : ActionActuatorParam() {
        override fun toXML(xmlSerializer: XmlSerializer) {
            xmlSerializer.element("wpml:actionActuatorFuncParam"){
                element("wpml:payloadPositionIndex", payloadPositionIndex.toString())
                element("wpml:focalLength", focalLength.toString())
            }
        }
    }

    /**
     * Each variant appends its own block to the given serializer and returns nothing. The caller
     * keeps ownership of the serializer and closes the surrounding document after calling this.
     */
    abstract fun toXML(xmlSerializer: XmlSerializer)
}
