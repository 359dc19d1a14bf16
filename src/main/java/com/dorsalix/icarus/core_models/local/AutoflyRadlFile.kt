package com.dorsalix.icarus.core_models.local

/**
 * An area read from a RADL file: its outline on the map and its height in meters.
 */
data class AutoflyRadlFile(
    val mapRadlData: List<AutoflyLocationCoordinate2D>,
    val height: Double
)
