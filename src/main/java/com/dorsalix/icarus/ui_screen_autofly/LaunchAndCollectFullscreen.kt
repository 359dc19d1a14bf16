/*
 * Forwards each AutoflyUIState to the fragment's fullscreen handler while the lifecycle is at
 * least minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun LifecycleOwner.launchAndCollectFullscreen(
    minActiveState: Lifecycle.State,
    flow: Flow<AutoflyUIState>,
    fragment : BaseAutoflyFragment<*>
) {
    repeatOnLifecycle(minActiveState) {
        // An upstream failure completes the flow silently; updates resume only when the lifecycle
        // re-reaches the state and collection restarts.
        flow.catch {
            // Errors from the flow are ignored.
        }.collect { state ->
            fragment.handleFullscreenChanged(state)
        } }
}
