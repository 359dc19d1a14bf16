/*
 * Collects laser info updates while a lifecycle is at least a given state, and refreshes the
 * drawer whenever the main, LRF or LRF work-mode section is showing.
 */
package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

// ============================= PRIVATE =========================================#

private suspend fun Flow<AutoflyLaserInfo>.laserInfoCollect(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    view: AutoflyDrawerSliderView
) {
    // Collection is cancelled when the owner drops below minActiveState and restarted when it
    // reaches that state again; an upstream error ends collection until that restart.
    lifecycleOwner.repeatOnLifecycle(minActiveState) {
        catch { err -> laserInfoCatch(err) }
            .collect { laserinfo ->
                if (view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_MAIN || view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_LRF
                    || view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_LRF_WORK_MODE
                ) {
                    view.switchDrawerContent()
                }
            }
    }
}
