/*
 * Pushes each emitted list of recent megaphone files into the megaphone view while the owner's
 * lifecycle is at least the given state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneAudioFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal suspend fun BaseAutoflyFragment<*>.observeRecentFiles(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<List<MegaphoneAudioFile>>
) {
    owner.repeatOnLifecycle(minActiveState) {
        // Errors end collection until the next restart, and a list emitted while the view is null
        // is dropped.
        flow.catch { }.collect { files -> megaphoneView?.recentFiles = files }
    }
}
