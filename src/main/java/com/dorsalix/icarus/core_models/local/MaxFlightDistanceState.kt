package com.dorsalix.icarus.core_models.local

/**
 * MaxFlightDistance
 *
 * MaxFlightDistance state class holding the distance limit state and whether the limit is enabled
 */
data class MaxFlightDistanceState(
    val stateWithLimit: IntStateWithLimit = IntStateWithLimit(),
    val isEnabled: Boolean = true
)
