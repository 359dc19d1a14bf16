/*
 * Holds region readings and extreme-value points, and each field may be null independently.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyThermalRegion(
    val averageC: Double?,
    val minC: Double?,
    val maxC: Double?,
    val minPoint: Pair<Double, Double>?,
    val maxPoint: Pair<Double, Double>?,
)
