package com.dorsalix.icarus.core_sdk_architecture.land.aruco

import com.dorsalix.icarus.core_models.local.detection.AdjustPosition
import com.dorsalix.icarus.core_models.local.detection.DetectionRectWithInfo
import com.dorsalix.icarus.core_sdk_architecture.land.rtk.LandingRTKModel

/**
 * Model class representing the landing information for an Aruco marker.
 *
 * @property rtkModel The RTK landing model.
 * @property adjustPosition The position to adjust.
 * @property needChangeAltitude True if the altitude needs to be changed, false otherwise.
 * @property altitude The altitude.
 * @property time The time.
 * @property heading The heading.
 * @property detection The detection information that was found.
 * @property steps The steps.
 * @property diffX Dif in x that is becoming aligned
 * @property diffY Dif in y that is becoming aligned
 */
data class ArucoLandingModel(
    val rtkModel: LandingRTKModel,
    val adjustPosition: AdjustPosition,
    val needChangeAltitude: Boolean,
    val altitude: Float? = null,
    val time: Long,
    val heading: Float? = null,
    val detection: DetectionRectWithInfo? = null,
    val steps: Int = 6,
    val diffX: Int? = null,
    val diffY: Int? = null,
) {
    /**
     * True when any correction remains: a lateral adjustment, an altitude change, or a heading
     * change reported by the RTK model. No move is needed only when all three are settled.
     */
    val needMove: Boolean
        get() = adjustPosition == AdjustPosition.NEED_ADJUST ||
                needChangeAltitude ||
                rtkModel.needChangeHeading
}
