/*
 * Holds a nullable integer yaw together with a nullable payload position index.
 */
package com.dorsalix.icarus.core_models.rest

data class GimbalYawOrPitchParam(
    val yaw: Int?,
    val payloadPositionIndex: Int?
)
