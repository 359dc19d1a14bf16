/*
 * Forwards each AutoflyUIState from a flow to the fragment's handleStateChanged while the owner
 * stays at least at minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun launchAndCollectUiState(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<AutoflyUIState>,
    fragment: BaseAutoflyFragment<*>
) {
    // Suspends until the owner is destroyed or the caller is cancelled, collecting the flow again
    // from its start on each return to minActiveState.
    owner.repeatOnLifecycle(minActiveState) {
        // Upstream errors are swallowed.
        flow.catch { }.collect { state ->
            fragment.handleStateChanged(state)
        }
    }
}
