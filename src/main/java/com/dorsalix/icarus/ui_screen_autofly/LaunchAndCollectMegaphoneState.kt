/*
 * Calls the fragment's updateViewsVisibility each time the megaphone-state flow emits, collecting
 * only while the owner's lifecycle is at least minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

fun BaseAutoflyFragment<*>.launchAndCollectMegaphoneState(
    flow: Flow<MegaphoneState>,
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State
) {
    owner.lifecycleScope.launch {
        // The block is cancelled when the lifecycle drops below minActiveState, and restarted when
        // it returns, which collects the flow again.
        owner.repeatOnLifecycle(minActiveState) {
            // Upstream errors are swallowed so collection ends quietly
            flow.catch { }.collect {
                // The emitted state is not passed on; each emission only triggers a refresh.
                this@launchAndCollectMegaphoneState.updateViewsVisibility()
            }
        }
    }
}
