/*
 * Holds optional settings for an oriented photo: aircraft heading, gimbal rotation angles, focus
 * point and region, focal length, and payload, gimbal and lens selection.
 */
package com.dorsalix.icarus.core_models.rest

/**
 * Each field defaults to null so it can stay absent, except orientedPhotoMode, which defaults to
 * "normalPhoto".
 */
data class OrientedPhotoParam(
    val aircraftHeading: Float? = null,
    val gimbalYawRotateAngle: Float? = null,
    val gimbalPitchRotateAngle: Float? = null,
    val gimbalRollRotateAngle: Float? = null,
    val focusX: Float? = null,
    val focusY: Float? = null,
    val focusRegionWidth: Float? = null,
    val focusRegionHeight: Float? = null,
    val focalLength: Float? = null,
    val payloadPositionIndex: Int? = null,
    val useGlobalPayloadLensIndex: Boolean? = null,
    val gimbalPort: Int? = null,
    val orientedCameraType: Int? = null,
    val orientedPhotoMode: String = "normalPhoto",
    val afPosition: Int? = null,
    val payloadLensIndex: List<String>? = null,
)
