package com.dorsalix.icarus.core_models.local.screen

/** Fitted conductor: col as a linear function of row. */
data class ConductorLineFit(val m: Double, val c: Double) {
    /**
     * Column at the given row, e.g. m = 0.5, c = 10, at(4.0) = 12.0.
     */
    fun at(row: Double): Double = m * row + c
}
