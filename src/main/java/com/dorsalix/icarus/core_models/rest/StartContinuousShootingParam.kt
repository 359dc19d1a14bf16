/*
 * Carries optional payload position and lens choices for starting continuous shooting.
 */
package com.dorsalix.icarus.core_models.rest

data class StartContinuousShootingParam(
    val payloadPositionIndex: Int? = null,
    val useGlobalPayloadLensIndex: Boolean? = null,
    val payloadLensIndex: List<String>? = null
)
