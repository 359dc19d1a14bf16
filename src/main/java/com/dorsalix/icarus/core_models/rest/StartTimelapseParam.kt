/*
 * Carries optional payload position, lens choices and minimum shot interval for starting a
 * timelapse.
 */
package com.dorsalix.icarus.core_models.rest

data class StartTimelapseParam(
    val payloadPositionIndex: Int? = null,
    val useGlobalPayloadLensIndex: Boolean? = null,
    val minShootInterval: Double? = null,
    val payloadLensIndex: List<String>? = null
)
