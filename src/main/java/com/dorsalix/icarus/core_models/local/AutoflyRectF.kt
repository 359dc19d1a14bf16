package com.dorsalix.icarus.core_models.local

/**
 * Minimal rectangle model.
 */
data class AutoflyRectF(
    val left: Double,
    val top: Double,
    val right: Double,
    val bottom: Double,
)
