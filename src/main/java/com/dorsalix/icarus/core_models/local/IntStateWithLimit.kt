/*
 * Holds an optional integer value with optional lower and upper bounds.
 */
package com.dorsalix.icarus.core_models.local

data class IntStateWithLimit(
    val value: Int? = null,
    val minValue: Int? = null,
    val maxValue: Int? = null,
)
