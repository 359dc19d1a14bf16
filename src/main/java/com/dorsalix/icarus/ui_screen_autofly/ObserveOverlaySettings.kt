/*
 * Refreshes the overlay menu each time the settings flow emits, but only while the owner's
 * lifecycle is at least the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun BaseAutoflyFragment<*>.observeOverlaySettings(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<AutoflyOverlaySettings>
) {
    owner.repeatOnLifecycle(minActiveState) {
        // The emitted value is ignored: current values come from overlayManager, and errors
        // quietly end collection until the next restart.
        flow.catch { }.collect { _ ->
            overlayMenuView?.updateSettings(
                overlayManager.settings,
                overlayManager.multiplier,
                false
            )
        }
    }
}
