/*
 * Carries an optional zoom level for the payload at an optional position index.
 */
package com.dorsalix.icarus.core_models.rest

data class ZoomLevelParam(
    val zoomLevel: Float?,
    val payloadPositionIndex: Int?
)
