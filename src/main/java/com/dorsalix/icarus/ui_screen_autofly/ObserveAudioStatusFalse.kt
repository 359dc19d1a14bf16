/*
 * Feeds an AudioStatus flow to AudioStatusFalseCollector while the owner's lifecycle is at least
 * the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.AudioStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun BaseAutoflyFragment<*>.observeAudioStatusFalse(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<AudioStatus>,
    fragment: BaseAutoflyFragment<*>
) {
    // Suspends until the owner is destroyed; dropping below the state cancels collection, and
    // re-entering it restarts with a fresh collector.
    owner.repeatOnLifecycle(state) {
        // Errors from the flow are swallowed
        flow.catch { }.collect(AudioStatusFalseCollector(this, fragment))
    }
}
