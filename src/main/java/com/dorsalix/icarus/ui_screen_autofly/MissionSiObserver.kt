/*
 * Watches the mission flow while the owner's lifecycle is at or above the given state and, for
 * each mission whose isSI() is true, asks the fragment's overlay manager to enable itself if
 * needed.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.rest.Mission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class MissionSiObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Mission?>,
    private val fragment: BaseAutoflyFragment<*>
) {

    suspend fun observe() {
        owner.repeatOnLifecycle(state) {
            // upstream errors are swallowed
            flow.catch { }
                .collect { mission ->
                    val isSI = mission?.isSI() ?: false
                    // A null mission counts as not SI, so nothing is called for it.
                    if (isSI)
                        fragment.overlayManager.enableIfNeedOnSISelected()
                }
        }
    }
}
