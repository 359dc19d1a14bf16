/*
 * Immutable spotlight status: whether it is running, which target types it accepts, and an
 * optional target that is null when none is set.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflySpotlightState(
    val isExecuting: Boolean = false,
    val supportedTargetTypes: Set<AutoflyTargetType> = emptySet(),
    val target: AutoflyLocationCoordinate3D? = null,
)
