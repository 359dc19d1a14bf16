package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

/**
 * REST model for grid polygon
 * @property caliFlightEnable Calibration flight for smart oblique flight
 * @property elevationOptimizeEnable True if elevation optimization is enabled
 * @property smartObliqueEnable True if smart oblique flight is enabled
 * @property smartObliqueGimbalPitch The gimbal pitch for smart oblique shots
 * @property shootType The shoot type determines how the aircraft shoots
 * @property direction The direction of the grid start point
 * @property margin Distance in meters used to separate from border
 * @property overlap The overlap settings
 * @property coordinates The polygon corner coordinates
 * @property ellipsoidHeight Average height relative to the reference ellipsoid (m)
 */
data class MissionPolygonDTO(
    val caliFlightEnable: Boolean? = null,
    val elevationOptimizeEnable: Boolean? = null,
    val smartObliqueEnable: Boolean? = null,
    val smartObliqueGimbalPitch: Int? = null,
    val shootType: MissionPolygonShootTypeDTO? = null,
    val direction: Int? = null,
    val margin: Int? = null,
    val overlap: MissionPolygonOverlapDTO? = null,
    val coordinates: List<AutoflyLocationCoordinate3D>? = null,
    val ellipsoidHeight: Float? = null,
    val height: Float? = null
) {
    /**
     * A copy of [coordinates] with the first coordinate added at the end (closing the loop)
     */
    val coordinatesClosed: List<AutoflyLocationCoordinate3D>?
        get() {
            // A null coordinate list stays null rather than becoming empty.
            val openCoordinates = coordinates ?: return null
            // An empty list is returned as is, without a copy, since there is no first point to
            // repeat.
            if (openCoordinates.isEmpty()) return openCoordinates

            // A new list is built on each read, e.g. [A, B, C] becomes [A, B, C, A], and
            // coordinates itself is never changed.
            return ArrayList<AutoflyLocationCoordinate3D>().apply {
                addAll(openCoordinates)
                openCoordinates.firstOrNull()?.let {
                    add(it)
                }
            }
        }
}
