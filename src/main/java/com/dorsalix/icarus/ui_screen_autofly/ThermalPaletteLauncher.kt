/*
 * Shows or hides the thermal palette picker overlay from screen state, collecting only while the
 * owner is at least in the given lifecycle state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ThermalPaletteLauncher constructor(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<AutoflyScreenState>,
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend fun invokeSuspend() {
        owner.repeatOnLifecycle(state) {
            // Errors from the flow are swallowed, ending collection until the lifecycle next
            // reaches the state; each emission adds or removes the picker from its visibility
            // flag.
            flow
                .catch { }
                .collect { state ->
                    // ThermalPalette Picker
                    if (state.overlays.isThermalPaletteVisible)
                        fragment.addThermalPaletteView()
                    else
                        fragment.removeThermalPaletteView()
                }
        }
    }
}
