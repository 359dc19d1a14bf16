package com.dorsalix.icarus.core_models.rest

/**
 * REST model for grid polygon overlap settings
 * @property orthoCameraOverlapH The overlapping rate of the heading direction for ortho camera shots
 * @property orthoCameraOverlapW The overlapping rate of the side direction for ortho camera shots
 * @property inclinedCameraOverlapH The overlapping rate of the heading direction for inclined camera shots
 * @property inclinedCameraOverlapW The overlapping rate of the side direction for inclined camera shots
 */
data class MissionPolygonOverlapDTO(
    val orthoCameraOverlapH: Int? = null,
    val orthoCameraOverlapW: Int? = null,
    val inclinedCameraOverlapH: Int? = null,
    val inclinedCameraOverlapW: Int? = null
)
