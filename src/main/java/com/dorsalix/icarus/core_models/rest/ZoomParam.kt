/*
 * Carries an optional focal length for the payload at an optional position index.
 */
package com.dorsalix.icarus.core_models.rest

data class ZoomParam(
    val focalLength: Int?,
    val payloadPositionIndex: Int?
)
