/*
 * A temperature reading at an x, y point, with isMetric defaulting to true.
 */
package com.dorsalix.icarus.core_models.local

data class ThermalSpotMeasure(
    val x: Double,
    val y: Double,
    val temperature: Double,
    val isMetric: Boolean = true,
)
