/*
 * Holds optional manual focus bounds, the focus ring position and that position as a percentage.
 */
package com.dorsalix.icarus.core_sdk_architecture

data class ManualFocusState(
    val manualFocusMinValue: Int? = null,
    val manualFocusMaxValue: Int? = null,
    val manualFocusRingValue: Int? = null,
    val manualFocusRingValuePercents: Int? = null
)
