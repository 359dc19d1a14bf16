/*
 * Collects LED state updates under the owner's lifecycle and refreshes the drawer while the aux
 * top light, aux bottom light or drone settings section is showing.
 */
package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyLedState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

// ============================= PRIVATE =========================================#

private suspend fun Flow<AutoflyLedState>.ledStateCollect(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    view: AutoflyDrawerSliderView
) {
    // Runs only while the owner is at least minActiveState; leaving that state cancels collection,
    // and returning to it restarts collection with a fresh subscription.
    lifecycleOwner.repeatOnLifecycle(minActiveState) {
        // Errors from the upstream flow are swallowed.
        catch { }
            .collect { ledState ->
                if (view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT || view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT
                    || view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
                ) {
                    view.switchDrawerContent()
                }
            }
    }
}
