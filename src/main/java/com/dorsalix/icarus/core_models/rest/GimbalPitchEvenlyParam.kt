/*
 * Pairs a nullable integer pitch with a nullable payload position index.
 */
package com.dorsalix.icarus.core_models.rest

data class GimbalPitchEvenlyParam(
    val pitch: Int?,
    val payloadPositionIndex: Int?
)
