/*
 * Holds the preview content for the thermal palette panel: five palette options with WHITE_HOT
 * selected, the isotherm enabled from 30 to 70, and action and dismiss callbacks that do nothing.
 */
package com.dorsalix.icarus.ui_screen_autofly.thermal_pallete

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteOption
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteState

internal object ComposableSingletonsThermalPalettePanelPreviewKt {

    @JvmField internal var previewContent: @Composable (() -> Unit) = {
        var state = ThermalPaletteState(listOf(ThermalPaletteOption(AutoflyThermalPalette.WHITE_HOT, isSelected = true), ThermalPaletteOption(AutoflyThermalPalette.BLACK_HOT), ThermalPaletteOption(AutoflyThermalPalette.FUSION), ThermalPaletteOption(AutoflyThermalPalette.RAINBOW), ThermalPaletteOption(AutoflyThermalPalette.IRONBOW1)), isothermEnabled = true, isothermFrom = 30f, isothermTo = 70f)
        var onAction = remember { { _: AutoflyScreenAction.Camera -> } }
        var onDismiss = remember { {} }
        AutoflyThermalPalettePanel(state, onAction, onDismiss)
    }
}
