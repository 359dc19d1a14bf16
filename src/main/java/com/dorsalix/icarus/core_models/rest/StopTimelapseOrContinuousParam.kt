/*
 * Names the payload position and lenses whose timelapse or continuous shooting should stop.
 */
package com.dorsalix.icarus.core_models.rest

data class StopTimelapseOrContinuousParam(
    val payloadPositionIndex: Int? = null,
    val payloadLensIndex: List<String>? = null
)
