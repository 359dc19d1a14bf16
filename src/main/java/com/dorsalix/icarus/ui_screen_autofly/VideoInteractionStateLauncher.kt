/*
 * Resizes the fragment's street map frame on each flow emission. Collection runs only while the
 * owner is at least minActiveState, and restarts whenever the lifecycle returns to that state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class VideoInteractionStateLauncher<T>(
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
                    val uiState = it as VideoInteractionState
                    // Every emission triggers a resize, whichever interaction state arrived.
                    fragment.updateStreetMapFrameSize()
                }
        }
    }
}
