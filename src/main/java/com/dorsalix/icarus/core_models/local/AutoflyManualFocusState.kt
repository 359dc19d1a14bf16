/*
 * Manual focus limits and ring position, both raw and as a percent; every field defaults to null.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyManualFocusState(
    val minValue: Int? = null,
    val maxValue: Int? = null,
    val ringValue: Int? = null,
    val ringValuePercent: Int? = null,
)
