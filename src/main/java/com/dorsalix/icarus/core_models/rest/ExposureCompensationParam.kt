/*
 * Exposure compensation value in EV for the payload at a given position index.
 */
package com.dorsalix.icarus.core_models.rest

data class ExposureCompensationParam(
    val ev: Float?,
    val payloadPositionIndex: Int?,
)
