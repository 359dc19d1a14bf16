/*
 * Holds one air-sense level, which defaults to DISCONNECTED.
 */
package com.dorsalix.icarus.core_models.local

data class AirSenseWidgetState(
    val level: AirSenseLevel = AirSenseLevel.DISCONNECTED
)
