/*
 * Holds gimbal rotation settings whose fields all default to null, so callers set only the ones
 * they need.
 */
package com.dorsalix.icarus.core_models.rest

data class GimbalRotateParam (
    val type: String? = null,
    val pitch: Float? = null,
    val roll: Float? = null,
    val yaw: Float? = null,
    val rotateTime: Int? = null,
    val headingYawBase: String? = null,
    val payloadPositionIndex: Int? = null
)
