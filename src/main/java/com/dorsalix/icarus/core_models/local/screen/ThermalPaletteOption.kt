/*
 * Pairs one thermal palette with whether it is selected; unselected by default.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette

data class ThermalPaletteOption(
    val palette: AutoflyThermalPalette,
    val isSelected: Boolean = false
)
