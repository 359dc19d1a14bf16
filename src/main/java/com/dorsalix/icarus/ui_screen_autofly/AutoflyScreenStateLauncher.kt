/*
 * Pushes the top-panel part of each screen state from a flow into the fragment's top panel.
 * Collection runs only while the owner is at least minActiveState, and restarts whenever the
 * lifecycle returns there.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class AutoflyScreenStateLauncher<T>(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<T>,
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend operator fun invoke() {
        owner.repeatOnLifecycle(minActiveState) {
            flow
                .catch { }
                .collect {
                    val uiState = it as AutoflyScreenState
                    // The null-safe call skips the update while the fragment has no top panel
                    // view.
                    fragment.topPanelView?.setState(uiState.topPanel)
                }
        }
    }
}
