/*
 * Holds the flight mode text, which is empty unless one is given.
 */
package com.dorsalix.icarus.core_models.local

data class FlightModeState(
    val modeText: String = ""
)
