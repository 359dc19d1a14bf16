/*
 * Ties collection of a location flow to the owner's lifecycle, restarting it whenever the given
 * state is reached again.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun BaseAutoflyFragment<*>.observeFlowWhileActive(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    flow: Flow<Location?>
) {
    // Suspends until the owner is destroyed.
    owner.repeatOnLifecycle(minActiveState) {
        flow.collectLocationSnapshot()
    }
}
