/*
 * Copies each Boolean from a flow into the fragment's uiState while the owner is at least
 * minActiveState, always setting isFullscreenSsr and isHideSsvLabels to the same value.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ScreenShareBooleanCollector(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: ScreenShareComposeFragment
) {

    suspend fun invoke() {
        owner.repeatOnLifecycle(minActiveState) {
            // An upstream error ends collection quietly, and repeatOnLifecycle starts it again on
            // the next return to minActiveState.
            flow.catch { }
                .collect {
                    fragment.uiState = fragment.uiState.copy(
                        isFullscreenSsr = it,
                        isHideSsvLabels = it
                    )
                }
        }
    }

}
