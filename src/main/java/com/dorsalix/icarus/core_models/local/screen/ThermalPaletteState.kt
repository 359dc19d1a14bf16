/*
 * Palette options and isotherm settings, with isotherm off and both bounds null by default.
 */
package com.dorsalix.icarus.core_models.local.screen

data class ThermalPaletteState(
    val palettes: List<ThermalPaletteOption> = emptyList(),
    val isothermEnabled: Boolean = false,
    val isothermFrom: Float? = null,
    val isothermTo: Float? = null
)
