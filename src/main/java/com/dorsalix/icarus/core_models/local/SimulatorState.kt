/*
 * Immutable visibility and activity flags for the simulator, both false by default.
 */
package com.dorsalix.icarus.core_models.local

data class SimulatorState(
    val isVisible: Boolean = false,
    val isActive: Boolean = false
)
